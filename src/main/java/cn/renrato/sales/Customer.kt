/*
 * Models one sales lead as an immutable record that is parsed from and written back to snake_case
 * JSON. fromJson reads every field except "id" with org.json opt getters, so absent keys become
 * empty strings, zero or false, while a missing "id" throws. The derived properties, such as
 * resolvedStatus, forbidden, badge and resolvedWechat, are recomputed from the raw fields on every
 * read. toJson writes the resolved call and WeChat statuses instead of the raw ones. editPayload
 * sends only the user-editable subset.
 */
package cn.renrato.sales

import org.json.JSONArray
import org.json.JSONObject

data class Customer(
    val id: String,
    val company: String,
    val name: String,
    val phone: String,
    val address: String = "",
    val industry: String = "",
    val district: String = "",
    val source: String = "",
    val note: String = "",
    val outcome: String = "",
    val followupOn: String = "",
    val called: Boolean = false,
    val blocked: Boolean = false,
    val grade: String = "",
    val stage: String = "新线索",
    val wechatAdded: Boolean = false,
    val wechatId: String = "",
    val tags: List<String> = emptyList(),
    val batchLabel: String = "",
    val lastFollowupAt: Long = 0,
    val poolStatus: String = "owned",
    val createdAt: Long = 0,
    val callStatus: String = "",
    val wechatStatus: String = "",
    val manageStatus: String = "",
    val assetProfile: String = "",
    val businessProfile: String = "",
    val demandProfile: String = ""
) {
    /**
     * Keeps wechatStatus only when it is a member of wechatStatuses; otherwise it falls back to
     * the boolean. For example, wechatStatus "" with wechatAdded true yields "已加微信".
     */
    val resolvedWechat: String
        get() = wechatStatus.takeIf { it in wechatStatuses } ?: if (wechatAdded) "已加微信" else "未添加"

    companion object {
        /**
         * The call status is normalized at parse time from the raw call_status, outcome and called
         * flag. The stage and pool_status keys get explicit defaults that match the constructor's
         * defaults.
         */
        fun fromJson(value: JSONObject): Customer = Customer(
            id = value.getString("id"),
            company = value.optString("company"),
            name = value.optString("name"),
            phone = value.optString("phone"),
            address = value.optString("address"),
            industry = value.optString("industry"),
            district = value.optString("district"),
            source = value.optString("source"),
            note = value.optString("note"),
            outcome = value.optString("outcome"),
            followupOn = value.optString("followup_on"),
            called = value.flag("called"),
            blocked = value.flag("blocked"),
            // Grade "D" is stored as no grade
            grade = value.optString("grade").takeUnless { it == "D" }.orEmpty(),
            stage = value.optString("stage", "新线索"),
            wechatAdded = value.flag("wechat_added"),
            wechatId = value.optString("wechat_id"),
            tags = value.optJSONArray("tags")?.let { array -> List(array.length()) { array.getString(it) } } ?: emptyList(),
            batchLabel = value.optString("batch_label"),
            lastFollowupAt = value.optLong("last_followup_at"),
            poolStatus = value.optString("pool_status", "owned"),
            createdAt = value.optLong("created_ms"),
            callStatus = normalizeCallStatus(value.optString("call_status"), value.optString("outcome"), value.flag("called")),
            wechatStatus = value.optString("wechat_status"),
            manageStatus = value.optString("manage_status"),
            assetProfile = value.optString("asset_profile"),
            businessProfile = value.optString("business_profile"),
            demandProfile = value.optString("demand_profile")
        )
    }

    /**
     * Falls back from company to name to the masked phone tail, and a value that is blank after
     * trimming counts as absent.
     */
    val displayName: String get() = company.trim().ifBlank { name.trim().ifBlank { maskedPhoneTail(phone) } }
    /**
     * Name is shown only when a company is also present and the two differ, so the subtitle never
     * repeats the title. For example, company "A", name "B", industry "" and district "X" give "B
     * · X".
     */
    val displaySubtitle: String get() = listOfNotNull(
        name.trim().takeIf { it.isNotEmpty() && company.trim().isNotEmpty() && it != company.trim() },
        industry.trim().takeIf { it.isNotEmpty() },
        district.trim().takeIf { it.isNotEmpty() }
    ).joinToString(" · ")

    /**
     * Recomputed on every access rather than cached, so it tracks the current callStatus, outcome
     * and called values.
     */
    val resolvedStatus: String get() = normalizeCallStatus(callStatus, outcome, called)
    /**
     * Any one of three sources marks the record forbidden: the blocked flag, a resolved status in
     * blockedCallStatuses, or an outcome in blockedOutcomes.
     */
    val forbidden: Boolean get() = blocked || resolvedStatus in blockedCallStatuses || outcome in blockedOutcomes
    /**
     * Requires all of these: the called flag is false, the resolved status is exactly "未拨", and
     * the record is not forbidden.
     */
    val uncalled: Boolean get() = !called && resolvedStatus == "未拨" && !forbidden
    /**
     * Checks run in order of precedence. Forbidden overrides any status, then a non-blank resolved
     * status wins, and only when the status is blank does the called flag choose between the two
     * fixed labels.
     */
    val badge: String get() = when {
        forbidden -> "禁呼"
        resolvedStatus.isNotBlank() -> resolvedStatus
        called -> "已接通有效"
        else -> "未拨"
    }

    /**
     * The keys mirror those read in fromJson. call_status and wechat_status are written from the
     * resolved values, so a parse-then-write round trip stores the normalized statuses.
     */
    fun toJson(): JSONObject = JSONObject()
        .put("id", id).put("company", company).put("name", name).put("phone", phone)
        .put("address", address).put("industry", industry).put("district", district)
        .put("source", source).put("note", note).put("outcome", outcome)
        .put("followup_on", followupOn).put("called", called).put("blocked", blocked)
        .put("grade", grade).put("stage", stage).put("wechat_added", wechatAdded)
        .put("wechat_id", wechatId).put("tags", JSONArray(tags)).put("batch_label", batchLabel)
        .put("last_followup_at", lastFollowupAt).put("pool_status", poolStatus)
        .put("created_ms", createdAt).put("call_status", resolvedStatus)
        .put("wechat_status", resolvedWechat).put("manage_status", manageStatus)
        .put("asset_profile", assetProfile).put("business_profile", businessProfile)
        .put("demand_profile", demandProfile)

    /**
     * wechat_added is derived from resolvedWechat rather than the raw flag, so the two WeChat
     * fields sent always agree. The id, phone, pool, call and timestamp fields are left out.
     */
    fun editPayload(): JSONObject = JSONObject()
        .put("name", name).put("company", company).put("address", address)
        .put("industry", industry).put("district", district).put("note", note)
        .put("grade", grade).put("stage", stage)
        .put("wechat_added", resolvedWechat == "已加微信")
        .put("wechat_status", resolvedWechat).put("wechat_id", wechatId)
        .put("tags", JSONArray(tags)).put("manage_status", manageStatus)
        .put("asset_profile", assetProfile).put("business_profile", businessProfile)
        .put("demand_profile", demandProfile)
}
