/*
 * Implements the sales data source against a live server: list, report and detail reads go through
 * CallListRepo on the IO dispatcher, and claims, releases and edits are posted straight away. Call
 * results and dial cancellations are not posted directly. They are written into a per-connection
 * "outbox" in Prefs and handed to UploadWorker, while dial drafts live in a local "dials" store.
 * Before customers, reminders and details are returned, the unsynced outbox follow-ups are folded
 * into them, so offline changes show at once. Writes first call checkCurrent, so nothing is sent
 * or queued after the stored connection has changed.
 */
package cn.renrato.sales

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

class OnlineSales(context: Context, val connection: Connection) : SalesData {
    override val server = connection.server
    override val demo = false
    private val app = context.applicationContext
    private val prefs = Prefs(app)

    /**
     * Switches to Dispatchers.IO so the blocking repository call never runs on the caller's
     * thread; post does the same.
     */
    private suspend fun get(path: String): JSONObject = withContext(Dispatchers.IO) {
        CallListRepo.get(connection, path)
    }

    private suspend fun post(path: String, payload: JSONObject): JSONObject = withContext(Dispatchers.IO) {
        CallListRepo.post(connection, path, payload)
    }

    /**
     * Gives "&owner=<encoded>" for a non-null owner and "" for null, so it can be appended after
     * other parameters.
     */
    private fun ownerQuery(owner: String?) =
        owner?.let { "&owner=" + Uri.encode(it) }.orEmpty()

    override suspend fun summary(owner: String?): Summary {
        // The owner parameter is the only one here, so its leading '&' is trimmed: owner "li"
        // gives "/api/my/today-summary?owner=li", and null leaves a bare "?".
        return Summary.fromJson(get("/api/my/today-summary?" + ownerQuery(owner).trimStart('&')))
    }

    override suspend fun team(day: String): Summary {
        // Uses the same day as both start and end, then adds up every per-owner row field by
        // field. For example, rows with outgoing 3 and 5 give a team outgoing of 8.
        val items = get("/api/call-lists/report?start=${Uri.encode(day)}&end=${Uri.encode(day)}")
            .getJSONArray("items").records().map(Summary::fromJson)
        return Summary(
            day,
            "admin",
            items.sumOf { it.outgoing },
            items.sumOf { it.answered },
            items.sumOf { it.effectiveDuration },
            items.sumOf { it.interested },
            items.sumOf { it.pending },
            items.sumOf { it.overdue },
            items.sumOf { it.wechatAdded },
        )
    }

    override suspend fun customers(
        query: String,
        offset: Int,
        criteria: LeadCriteria,
        uncalledOnly: Boolean,
        owner: String?,
        sort: String,
    ): CustomerPage {
        // Read once per page so that every card on it is overlaid with the same outbox snapshot.
        val queued = pendingFollowups()
        val path = buildString {
            append("/api/call-lists/my?q=${Uri.encode(query)}&offset=$offset&sort=${Uri.encode(sort)}")
            append(ownerQuery(owner))
            criteria.callStatus?.let { append("&call_status=${Uri.encode(it)}") }
            criteria.stage?.let { append("&stage=${Uri.encode(it)}") }
            criteria.grade?.let { append("&grade=$it") }
            criteria.district?.let { append("&district=${Uri.encode(it)}") }
            criteria.wechatStatus?.let { append("&wechat_status=${Uri.encode(it)}") }
            criteria.manageStatus?.let { append("&manage_status=${Uri.encode(it)}") }
            criteria.staleDays?.let { append("&stale_days=$it") }
            if (uncalledOnly) append("&uncalled=1")
        }
        val body = get(path)
        return CustomerPage(
            body.getJSONArray("items").records().map(Customer::fromJson)
                .map { customer -> customer.withPending(queued[customer.followupPath()].orEmpty()) },
            body.optJSONArray("districts")?.let { value -> List(value.length()) { value.getString(it) } }.orEmpty(),
        )
    }

    override suspend fun pool(query: String, offset: Int): PoolPage {
        val body = get("/api/public-pool?q=${Uri.encode(query)}&offset=$offset")
        return PoolPage(
            body.getJSONArray("items").records().map(Customer::fromJson),
            body.optBoolean("canClaim"),
            body.optInt("new_lead_count"),
            body.optInt("new_lead_limit", 300),
        )
    }

    override suspend fun claim(id: String) {
        checkCurrent()
        post("/api/public-pool/${Uri.encode(id)}/claim", JSONObject())
    }

    override suspend fun claimBatch(count: Int, query: String): ClaimBatchResult {
        checkCurrent()
        val body = post("/api/public-pool/claim-batch", JSONObject().put("count", count).put("q", query))
        return ClaimBatchResult(
            body.optInt("claimed_count"),
            body.optInt("requested_count"),
            body.optInt("new_lead_count"),
            body.optInt("new_lead_limit", 300),
            body.optString("message", "已领取 ${body.optInt("claimed_count")} 条"),
        )
    }

    override suspend fun release(id: String) {
        checkCurrent()
        val path = followupPath(id)
        // Release is refused while the customer has an open dial draft or any outbox entry on its
        // follow-up path. Entries that already carry an error count too, because they are not
        // filtered out here.
        val pending = drafts().any { it.customer.id == id } ||
            prefs.items(connection, "outbox").any { it.optString("path") == path }
        if (pending) throw HttpFailure(409, "请先处理该客户待补或待同步的跟进，再释放")
        post("/api/customers/${Uri.encode(id)}/release", JSONObject())
    }

    override suspend fun edit(customer: Customer, original: Customer) {
        checkCurrent()
        val source = original.editPayload()
        val current = customer.editPayload()
        val patch = JSONObject()
        // Sends only the fields whose string form changed. A key missing from the original gives
        // "null" on that side, so it is always sent. For example, a name change from "A" to "B"
        // with nothing else changed yields the patch {"name":"B"}.
        current.keys().forEach { key ->
            if (current[key].toString() != source.opt(key).toString()) patch.put(key, current[key])
        }
        // With no changes, no request is made.
        if (patch.length() > 0) {
            withContext(Dispatchers.IO) {
                CallListRepo.patch(connection, "/api/customers/${Uri.encode(customer.id)}", patch)
            }
        }
    }

    override suspend fun reminders(offset: Int, owner: String?): List<Customer> {
        return get("/api/reminders?offset=$offset${ownerQuery(owner)}")
            .getJSONArray("items").records().map(Customer::fromJson)
    }

    // Due dates recorded offline already count on the worklist.
    fun showPendingDates(items: List<Customer>): List<Customer> {
        // Applies offline due dates before the window check, so a queued reschedule moves a card
        // into or out of the list.
        val queued = pendingFollowups()
        // Seven days past the sales day, kept as text. followupOn is compared with it as a string,
        // which keeps date order only when both use the same fixed-width year-month-day form.
        // Overdue dates also pass, because only the upper bound is checked.
        val soon = salesDay().plusDays(7).toString()
        return items.map { customer ->
            customer.withPending(queued[customer.followupPath()].orEmpty())
        }.filter { card ->
            !card.forbidden && card.followupOn.isNotBlank() && card.followupOn <= soon
        }.sortedBy { it.followupOn }
    }

    // Unsynced follow-ups keyed by customer path, oldest first so later edits win.
    private fun pendingFollowups(): Map<String, List<JSONObject>> = prefs
        .items(connection, "outbox")
        .filter { it.optString("error").isBlank() && it.optString("path").endsWith("/followups") }
        .sortedBy { it.optLong("createdAt") }
        .groupBy { it.optString("path") }

    /**
     * Folds queued payloads in order, so a later entry overwrites an earlier one field by field. A
     * field the payload lacks keeps the card's current value, which is why save only puts non-null
     * edits.
     */
    private fun Customer.withPending(updates: List<JSONObject>): Customer {
        var card = this
        for (item in updates) {
            val follow = item.getJSONObject("payload")
            // The status source falls back from call_status to outcome and then to the card's
            // current status.
            val raw = follow.optString("call_status").ifBlank { follow.optString("outcome") }
                .ifBlank { card.callStatus }
            val status = normalizeCallStatus(raw, follow.optString("outcome"), card.called)
            val outcome = follow.optString("outcome", card.outcome)
            card = card.copy(
                callStatus = status,
                outcome = outcome,
                blocked = card.blocked || status in blockedCallStatuses || raw in blockedOutcomes,
                followupOn = if (follow.has("due")) follow.optString("due") else card.followupOn,
                grade = follow.optString("grade", card.grade).takeIf { it != "D" }.orEmpty(),
                stage = when {
                    // A blocked status forces the stage to "无效" and overrides any stage in the
                    // same payload.
                    status in blockedCallStatuses -> "无效"
                    follow.has("stage") -> follow.optString("stage")
                    else -> card.stage
                },
                wechatAdded = if (follow.has("wechat_status")) {
                    // An explicit wechat_status takes precedence over the older wechat_added flag.
                    follow.optString("wechat_status") == "已加微信"
                } else {
                    follow.takeIf { it.has("wechat_added") }
                        ?.flag("wechat_added") ?: card.wechatAdded
                },
                wechatStatus = when {
                    follow.has("wechat_status") -> follow.optString("wechat_status")
                    follow.has("wechat_added") && follow.flag("wechat_added") -> "已加微信"
                    // A false flag resets the status to "未添加" only when the card is not already
                    // waiting for approval or marked as not found.
                    follow.has("wechat_added") &&
                        card.resolvedWechat !in listOf("微信待通过", "未搜到微信") -> "未添加"
                    else -> card.wechatStatus
                },
                district = if (follow.has("district")) follow.optString("district") else card.district,
                manageStatus = if (follow.has("manage_status")) follow.optString("manage_status") else card.manageStatus,
                tags = if (follow.has("tags") && follow.optJSONArray("tags") != null) {
                    // Tags are replaced only when the payload holds a real array; any other value
                    // keeps the card's tags.
                    follow.optJSONArray("tags")!!.let { values -> List(values.length()) { values.getString(it) } }
                } else {
                    card.tags
                },
                assetProfile = if (follow.has("asset_profile")) follow.optString("asset_profile") else card.assetProfile,
                businessProfile = if (follow.has("business_profile")) follow.optString("business_profile") else card.businessProfile,
                demandProfile = if (follow.has("demand_profile")) follow.optString("demand_profile") else card.demandProfile,
                lastFollowupAt = item.optLong("createdAt", card.lastFollowupAt),
            )
        }
        return card
    }

    override suspend fun detail(id: String): CustomerDetail {
        val body = get("/api/customers/${Uri.encode(id)}/card")
        val customer = Customer.fromJson(body.getJSONObject("customer"))
        val history = body.getJSONArray("history").records().map {
            History(it.optString("outcome"), it.optString("note"), it.optString("followup_on"), it.optLong("created_ms"))
        }
        val calls = body.getJSONArray("calls").records()
        // Only calls with both a recording owner and an id get a playable URI. It is built on this
        // server's base and sends the session token as a header.
        val recordings = calls.filter { !it.isNull("recording_id") && !it.isNull("recording_owner") }.map {
            val path = "/recording/${Uri.encode(it.getString("recording_owner"))}" +
                "/${Uri.encode(it.getString("recording_id"))}"
            Recording(Uri.parse(server + path), mapOf("X-Employee-Session" to connection.token), it.optLong("started_ms"), it.optLong("duration"))
        }
        // Unsynced follow-ups, newest first, shown above the synced history.
        val pending = pendingFollowups()[customer.followupPath()].orEmpty()
        // Each entry renders as a history line whose note starts with "待同步". A note "回电" becomes
        // "待同步 · 回电", and a blank note leaves just "待同步".
        val queued = pending
            .asReversed().map { item ->
                val values = item.getJSONObject("payload")
                History(
                    values.optString("outcome"),
                    listOf("待同步", values.optString("note")).filter(String::isNotBlank).joinToString(" · "),
                    values.optString("due"),
                    item.optLong("createdAt"),
                )
            }
        // Any call with a start time marks the customer as called. This is set before the overlay
        // because normalizeCallStatus reads card.called.
        val called = calls.any { it.optLong("started_ms") > 0 }
        val shown = customer.copy(called = called)
            .withPending(pending)
        return CustomerDetail(shown, queued + history, recordings)
    }

    override suspend fun add(phone: String, name: String, company: String) {
        checkCurrent()
        val payload = JSONObject().put("phone", phone).put("name", name).put("company", company)
        post("/api/call-lists/add", payload)
    }

    override suspend fun dial(customer: Customer, inQueue: Boolean): Draft {
        checkCurrent()
        // A number with a queued outcome-blocked follow-up never reaches the dial endpoint.
        val path = customer.followupPath()
        // Rejected outbox entries still count here, since their error field is not checked.
        val blocked = prefs.items(connection, "outbox").any { item ->
            item.optString("path") == path &&
                item.optJSONObject("payload")?.optString("outcome") in blockedOutcomes
        }
        if (blocked) throw HttpFailure(409, "该号码有禁呼变更待同步")
        // One random id serves as the server's idempotency key, the local dial record key and the
        // draft id, and later links the saved result back to this dial.
        val dialId = UUID.randomUUID().toString()
        val payload = JSONObject().put("customerId", customer.id).put("idempotencyKey", dialId)
        val body = post("/api/dial-records", payload)
        // Checked again after the network call, so a session change during the request leaves no
        // local draft.
        checkCurrent()
        val phone = body.getString("phone")
        val stored = customer.copy(phone = phone)
        val time = System.currentTimeMillis()
        // The phone returned by the server replaces the customer's phone in the stored draft.
        prefs.save(connection, "dials", dialId, JSONObject().put("id", dialId).put("customer", stored.toJson()).put("phone", phone).put("time", time).put("inQueue", inQueue))
        return Draft(dialId, stored, time, false, inQueue)
    }

    override fun drafts(): List<Draft> {
        // Dial ids that live outbox entries already refer to; those dials are settled and are not
        // offered as drafts.
        val queued = prefs.items(connection, "outbox")
            .filter { it.optString("error").isBlank() }
            .map { it.optString("dialId") }
            .toSet()
        // Open drafts are newest first, and a draft counts as started when its record has a
        // positive "started" time.
        return prefs.items(connection, "dials")
            .filter { !it.optBoolean("cancelled") && !it.optBoolean("finished") && it.optString("id") !in queued }
            .sortedByDescending { it.optLong("time") }
            .map { Draft(it.getString("id"), Customer.fromJson(it.getJSONObject("customer")), it.optLong("time"), it.optLong("started") > 0, it.optBoolean("inQueue")) }
    }

    fun occupiedCustomerIds(): Set<String> {
        // Unlike drafts, a finished dial still holds its customer while its result waits,
        // unrejected, in the outbox; only cancelled dials free it.
        val queued = prefs.items(connection, "outbox")
            .filter { it.optString("error").isBlank() }
            .map { it.optString("dialId") }
            .toSet()
        return prefs.items(connection, "dials")
            .filter { !it.optBoolean("cancelled") && (!it.optBoolean("finished") || it.optString("id") in queued) }
            .mapNotNull { it.optJSONObject("customer")?.optString("id") }
            .toSet()
    }

    override fun save(customer: Customer, draftId: String, edit: ResultEdit) {
        val operationId = UUID.randomUUID().toString()
        // The chosen status is sent both as call_status and as outcome.
        val payload = JSONObject()
            .put("operationId", operationId)
            .put("call_status", edit.status)
            .put("outcome", edit.status)
            .put("note", edit.note)
        edit.date?.let { payload.put("due", it) }
        edit.grade?.let { payload.put("grade", it) }
        edit.wechatAdded?.let { payload.put("wechat_added", it) }
        edit.wechatStatus?.let { payload.put("wechat_status", it) }
        edit.stage?.let { payload.put("stage", it) }
        edit.district?.let { payload.put("district", it) }
        edit.manageStatus?.let { payload.put("manage_status", it) }
        edit.tags?.let { payload.put("tags", JSONArray(it)) }
        edit.assetProfile?.let { payload.put("asset_profile", it) }
        edit.businessProfile?.let { payload.put("business_profile", it) }
        edit.demandProfile?.let { payload.put("demand_profile", it) }
        // The dial id goes in only when a draft exists, so a result saved without a dial is not
        // tied to any dial record.
        if (draftId.isNotBlank()) payload.put("dialId", draftId)
        enqueue(operationId, draftId, customer.followupPath(), payload)
    }

    override fun cancel(draft: Draft) {
        // Queued with the draft's id as dialId, so the draft leaves drafts() at once. Its path
        // does not end in "/followups", so it never overlays cards.
        enqueue(UUID.randomUUID().toString(), draft.id, "/api/dial-records/${draft.id}/cancel", JSONObject(), cancelled = true)
    }

    private fun Customer.followupPath() = followupPath(id)

    private fun followupPath(id: String) = "/api/customers/${Uri.encode(id)}/followups"

    /**
     * Any difference between this instance's connection and the one currently stored in Prefs
     * fails with 401.
     */
    private fun checkCurrent() {
        if (prefs.connection() != connection) throw HttpFailure(401, "请重新登录")
    }

    private fun enqueue(operationId: String, draftId: String, path: String, payload: JSONObject, cancelled: Boolean = false) {
        checkCurrent()
        // The operation id is the storage key. createdAt sets the order in which pendingFollowups
        // replays entries.
        prefs.save(connection, "outbox", operationId, JSONObject().put("operationId", operationId).put("dialId", draftId).put("path", path).put("payload", payload).put("cancelled", cancelled).put("createdAt", System.currentTimeMillis()))
        sync()
    }

    override fun syncInfo(): SyncInfo {
        val outbox = prefs.items(connection, "outbox")
        val rejected = outbox.filter { it.optString("error").isNotBlank() }
            .map { it.getString("operationId") to it.optString("error") }
        val unuploaded = prefs.items(connection, "dials").count { it.optString("audioError").isNotBlank() }
        // The pending count excludes rejected entries. Rejected ones are returned with their
        // errors, and dials with an audioError are counted separately.
        return SyncInfo(outbox.size - rejected.size, unuploaded, rejected)
    }

    /**
     * Only starts the worker; it does not wait for uploads to finish.
     */
    override fun sync() {
        // Uploads are only scheduled while this connection is still the current one.
        if (prefs.connection() == connection) UploadWorker.now(app)
    }

    override fun dismissFailure(id: String) {
        checkCurrent()
        // Stores null under the rejected operation's id in the outbox.
        prefs.save(connection, "outbox", id, null)
    }

    override suspend fun logout() {
        post("/api/auth/logout", JSONObject())
    }

    override suspend fun tagGroups(): List<TagGroup> {
        val body = get("/api/tag-groups")
        val groups = body.optJSONArray("groups")
        // When the server sends no "groups" array, the built-in defaults are used.
        return if (groups != null) groups.records().map(TagGroup::fromJson) else TagGroup.defaults()
    }
}
