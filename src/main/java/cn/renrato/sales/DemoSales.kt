/*
 * Runs an offline demo of SalesData entirely in memory. Twelve owned leads and sixty public pool
 * leads are built once at construction and held in the leads map by id. Every query reads that
 * map, and every change replaces an entry with a copy. Claiming moves pool leads to owned, up to
 * leadLimit counted over new leads only, and release moves them back. Dial records a Draft in
 * pending, which save later resolves into updated lead fields and a history entry. Sync, logout
 * and failure handling do nothing.
 */
package cn.renrato.sales

import android.content.Context
import android.net.Uri

class DemoSales(context: Context) : SalesData {
    override val demo = true
    override val server = ""
    /**
     * Every recording that detail returns points at this one bundled raw resource.
     */
    private val audio = Uri.parse("android.resource://${context.packageName}/${R.raw.demo_recording}")
    /**
     * Captured once at construction, so a session that runs past midnight keeps the earlier day.
     * Due dates are compared against its toString() text.
     */
    private val day = salesDay()
    /**
     * Starts at the number of seeded owned leads, so the first add creates demo-lead-13 and never
     * collides with demo-lead-1 through demo-lead-12.
     */
    private var counter = 12
    /**
     * Insertion order is owned seeds first, then pool entries by index. Reassigning an existing
     * key keeps its position, so pool paging and claimBatch always walk leads in this order.
     */
    private val leads = linkedMapOf<String, Customer>().apply {
        putAll(ownedLeads())
        putAll(poolLeads())
    }
    /**
     * Only demo-lead-3 starts with history. Other leads gain entries through save.
     */
    private val histories = mutableMapOf(
        "demo-lead-3" to mutableListOf(History("已接通有效", "示例：对方有意进一步了解。", day.minusDays(2).toString(), System.currentTimeMillis() - 86_400_000)),
    )
    /**
     * Keyed by draft id in insertion order. drafts() reverses it so the newest comes first.
     */
    private val pending = linkedMapOf<String, Draft>()
    /**
     * Only dial increases these counters, and it raises attempts and answered together, so every
     * demo dial counts as answered.
     */
    private var attempts = 4
    private var answered = 3
    private var duration = 172
    /**
     * Applies to new leads as isNewLead defines them, not to all owned leads.
     */
    private val leadLimit = 300

    private fun ownedLeads(): Map<String, Customer> {
        val specs = listOf(
            DemoSpec(1, "云帆示例商贸", "王经理", "商贸", "驿城区", "未拨", "新线索", ""),
            DemoSpec(2, "星桥示例设计", "李设计师", "设计服务", "确山县", "未拨", "新线索", "B"),
            DemoSpec(3, "松禾示例文创", "赵主管", "文创", "西平县", "已接通有效", "已加微", "A", wechat = true, due = day.minusDays(2).toString(), wechatStatus = "已加微信", manageStatus = "有效机会", asset = "门店自有物业，车辆一台，基础条件完整", business = "主营文创礼品，经营五年，店员四人", demand = "计划扩充线上渠道，关注供货周期"),
            DemoSpec(4, "汀兰示例空间", "周店长", "空间服务", "驿城区", "已接通有效", "跟进中", "A", due = day.toString(), wechatStatus = "微信待通过", manageStatus = "长期培育", asset = "租赁门店，车辆情况待补充", business = "空间设计与施工，成立三年", demand = "希望先看合作方案再约到店"),
            DemoSpec(5, "青灯示例工坊", "吴经理", "零售", "遂平县", "无人接听", "跟进中", "C", due = day.plusDays(3).toString()),
            DemoSpec(6, "远山示例零售", "郑店长", "零售", "西平县", "明确勿扰", "无效", "B"),
            DemoSpec(7, "湖光示例餐饮", "孙经理", "餐饮", "确山县", "拒接", "跟进中", "C"),
            DemoSpec(8, "碧泉示例农庄", "钱场长", "农业", "驿城区", "关机占线", "推进中", "B"),
            DemoSpec(9, "金穗示例粮油", "冯经理", "商贸", "遂平县", "已接通有效", "已成交", "A"),
            DemoSpec(10, "晨露示例园艺", "陈师傅", "园艺", "西平县", "空号", "无效", ""),
            DemoSpec(11, "南风示例物流", "韩主管", "物流", "确山县", "停机", "无效", ""),
            DemoSpec(12, "秋实示例建材", "曹经理", "建材", "遂平县", "未拨", "新线索", "C"),
        )
        // Keys come from DemoSpec.id, which is "demo-lead-" plus the spec's first number.
        return specs.associate { it.id to it.toCustomer() }
    }

    private fun poolLeads(): Map<String, Customer> {
        val districts = listOf("驿城区", "确山县", "西平县", "遂平县")
        val industries = listOf("商贸", "餐饮", "零售", "文创", "物流", "建材")
        // For index 5 this gives id demo-pool-05, districts[4 % 4 = 0], industries[4 % 6 = 4] and
        // grade "A" (5 % 4 = 1). createdAt is 5 hours ago, and there is no name or phone.
        return (1..60).associate { index ->
            val id = "demo-pool-%02d".format(index)
            val district = districts[(index - 1) % districts.size]
            val industry = industries[(index - 1) % industries.size]
            // Grades cycle by index % 4: 1 gives A, 2 gives B, 3 gives C, and multiples of 4 get a
            // blank grade.
            val grade = listOf("", "A", "B", "C")[index % 4]
            id to Customer(
                id = id,
                company = "公海示例商户 %02d".format(index),
                name = "",
                phone = "",
                industry = industry,
                district = district,
                source = "离线演示",
                note = "虚构企业信息，仅用于体验。",
                grade = grade,
                stage = "新线索",
                poolStatus = "public",
                createdAt = System.currentTimeMillis() - index * 3_600_000L,
                callStatus = "未拨",
            )
        }
    }

    /**
     * Seed lead 1 (owned, new-lead stage, status 未拨) counts as new. Lead 5 does not, because its
     * stage has moved on and its status is no-answer. Claimed pool leads have the new-lead stage,
     * so each claim uses up quota.
     */
    private fun Customer.isNewLead(): Boolean =
        poolStatus == "owned" && !forbidden &&
            stage !in setOf("已成交", "无效") &&
            (stage == "新线索" || resolvedStatus == "未拨")

    // "never" keeps leads without any follow-up; "3"/"7"/"15" keep leads idle for at least that many days.
    private fun Customer.matchesSegment(criteria: LeadCriteria): Boolean {
        // For "7" the cutoff is now minus 7 × 86,400,000 ms. Null, "never" and any other value
        // give no cutoff.
        val cutoff = when (criteria.staleDays) {
            "3", "7", "15" -> System.currentTimeMillis() - criteria.staleDays!!.toInt() * 86_400_000L
            else -> null
        }
        // Seed lead 1 was created 9 days ago and never followed up. It passes "7", because 9 days
        // ago is at or before the cutoff, but fails "15".
        return (criteria.staleDays != "never" || lastFollowupAt == 0L) &&
            (cutoff == null || ((lastFollowupAt.takeIf { it > 0L } ?: createdAt) <= cutoff))
    }

    private fun newLeadCount(): Int = leads.values.count { it.isNewLead() }

    /**
     * Lists every owned lead's district, whatever filter is active, with blanks dropped and
     * duplicates removed in sorted order, to use as filter choices.
     */
    private fun ownedDistricts(): List<String> =
        leads.values.filter { it.poolStatus == "owned" && it.district.isNotBlank() }.map { it.district }.distinct().sorted()

    /**
     * Leads never followed up fall back to their creation time, so brand-new leads still sort by
     * age.
     */
    private fun Customer.activityTime(): Long =
        lastFollowupAt.takeIf { it > 0L } ?: createdAt

    /**
     * All conditions must hold, and a null criterion skips its test. The query is a
     * case-insensitive substring over five fields, so an empty query matches every owned lead.
     */
    private fun matches(item: Customer, criteria: LeadCriteria, query: String, uncalledOnly: Boolean): Boolean =
        item.poolStatus == "owned" &&
            (!uncalledOnly || item.uncalled) &&
            (criteria.callStatus == null || item.resolvedStatus == normalizeCallStatus(criteria.callStatus)) &&
            (criteria.stage == null || item.stage == criteria.stage) &&
            (criteria.grade == null || item.grade == criteria.grade) &&
            (criteria.district == null || item.district == criteria.district) &&
            (criteria.wechatStatus == null || item.resolvedWechat == criteria.wechatStatus) &&
            (criteria.manageStatus == null || item.manageStatus == criteria.manageStatus) &&
            item.matchesSegment(criteria) &&
            listOf(item.company, item.name, item.phone, item.industry, item.district).any { it.contains(query, ignoreCase = true) }

    /**
     * owner is ignored. The counts are: A/B-graded owned leads, non-forbidden owned leads with a
     * due date, those whose due text sorts before today, and owned leads with WeChat added.
     */
    override suspend fun summary(owner: String?): Summary =
        Summary(day.toString(), "agent", attempts, answered, duration,
            leads.values.count { it.poolStatus == "owned" && it.grade in setOf("A", "B") },
            leads.values.count { it.poolStatus == "owned" && it.followupOn.isNotBlank() && !it.forbidden },
            leads.values.count { it.poolStatus == "owned" && it.followupOn.isNotBlank() && it.followupOn < day.toString() && !it.forbidden },
            leads.values.count { it.poolStatus == "owned" && it.wechatAdded })

    /**
     * Returns the same figures as summary(), whatever day is passed.
     */
    override suspend fun team(day: String): Summary = summary()

    /**
     * "recent" orders by newest activity, then id. Any other sort value puts uncalled leads first,
     * then newest activity, then id. The id tie-break keeps offset paging stable between calls.
     */
    override suspend fun customers(query: String, offset: Int, criteria: LeadCriteria, uncalledOnly: Boolean, owner: String?, sort: String) =
        CustomerPage(leads.values.filter { matches(it, criteria, query, uncalledOnly) }
            .let { if (sort == "recent") it.sortedWith(compareByDescending<Customer> { customer -> customer.activityTime() }.thenBy { customer -> customer.id }) else it.sortedWith(compareBy<Customer> { customer -> if (customer.uncalled) 0 else 1 }.thenByDescending { customer -> customer.activityTime() }.thenBy { customer -> customer.id }) }
            .drop(offset).take(PAGE_SIZE), ownedDistricts())

    /**
     * Each page item is a fresh Customer with name and phone blanked and resolvedStatus taken from
     * callStatus. The page also carries the owner's new-lead count against leadLimit.
     */
    override suspend fun pool(query: String, offset: Int): PoolPage =
        PoolPage(
            leads.values.filter { it.poolStatus == "public" && !it.forbidden && listOf(it.company, it.industry, it.district).any { field -> field.contains(query, ignoreCase = true) } }
                .drop(offset).take(PAGE_SIZE).map {
                    Customer(id = it.id, company = it.company, name = "", phone = "", industry = it.industry, district = it.district, grade = it.grade, stage = it.stage, poolStatus = "public", callStatus = it.callStatus)
                },
            true,
            newLeadCount(),
            leadLimit,
        )

    private companion object {
        // One page size shared by customers, pool and reminders.
        const val PAGE_SIZE = 100
    }

    override suspend fun claim(id: String) {
        // The quota check runs before the id is looked up. An unknown id then fails in getValue
        // with NoSuchElementException.
        if (newLeadCount() >= leadLimit) throw HttpFailure(409, "已达新客户上限 $leadLimit 个，请先跟进或释放部分客户")
        val item = leads.getValue(id)
        if (item.poolStatus != "public" || item.forbidden) throw HttpFailure(409, "该线索已退出公海")
        leads[id] = item.copy(poolStatus = "owned")
    }

    override suspend fun claimBatch(count: Int, query: String): ClaimBatchResult {
        // Any other batch size is rejected with 400 before the quota is read.
        if (count !in setOf(50, 100, 200)) throw HttpFailure(400, "批量领取仅支持 50、100 或 200 条")
        // With 280 new leads and count 50, remaining is 20, so at most 20 leads are claimed.
        val remaining = maxOf(0, leadLimit - newLeadCount())
        if (remaining == 0) throw HttpFailure(409, "已达新客户上限 $leadLimit 个，请先跟进或释放部分客户")
        val target = minOf(count, remaining)
        // Takes the first matching public leads in map order, so repeated batches with the same
        // query walk the pool from the front.
        val selected = leads.values.filter {
            it.poolStatus == "public" && !it.forbidden &&
                listOf(it.company, it.industry, it.district).any { field -> field.contains(query, ignoreCase = true) }
        }.take(target)
        if (selected.isEmpty()) throw HttpFailure(409, "暂无可认领的公海线索")
        selected.forEach {
            leads[it.id] = it.copy(poolStatus = "owned")
        }
        val claimedCount = selected.size
        // Quota shortfall is checked first. With 20 slots left and 50 asked, the first message
        // applies even if the pool is also short. With full quota and count 100 against 60 pool
        // leads, the second applies with 60 claimed.
        val message = when {
            remaining < count -> "因新客上限余位不足，已为您补满 $claimedCount 条"
            claimedCount < count -> "已领取 $claimedCount 条（公海可领线索不足 $count 条）"
            else -> "已领取 $claimedCount 条"
        }
        return ClaimBatchResult(
            claimedCount = claimedCount,
            requestedCount = count,
            newLeadCount = newLeadCount(),
            newLeadLimit = leadLimit,
            message = message,
        )
    }

    /**
     * Fails if the lead is not owned or is forbidden, and with 409 while any pending draft still
     * refers to it, so an unsaved call result is never orphaned in the pool.
     */
    override suspend fun release(id: String) {
        val item = owned(id)
        check(!item.forbidden)
        if (pending.values.any { it.customer.id == id }) throw HttpFailure(409, "请先填写待补跟进")
        leads[id] = item.copy(poolStatus = "public")
    }

    /**
     * Stores the incoming customer in full in place of the current one. The current entry must be
     * owned and not forbidden.
     */
    override suspend fun edit(customer: Customer, original: Customer) {
        check(!owned(customer.id).forbidden)
        leads[customer.id] = customer
    }

    /**
     * getValue throws for an unknown id, and check throws IllegalStateException if the lead is not
     * owned.
     */
    private fun owned(id: String): Customer = leads.getValue(id).also { check(it.poolStatus == "owned") }

    /**
     * Overdue dates also qualify, because only the upper bound of today plus seven days is tested.
     * Dates are ordered by their text.
     */
    override suspend fun reminders(offset: Int, owner: String?): List<Customer> =
        leads.values.filter { it.poolStatus == "owned" && !it.forbidden && it.followupOn.isNotBlank() && it.followupOn <= day.plusDays(7).toString() }
            .sortedBy { it.followupOn }
            .drop(offset)
            .take(PAGE_SIZE)

    override suspend fun detail(id: String): CustomerDetail {
        val item = owned(id)
        // demo-lead-3 always shows the sample recording. Other leads show it only once they are
        // called and have history, which in practice means after dial and then save.
        val recordings = if (id == "demo-lead-3" || (item.called && histories[id].orEmpty().isNotEmpty())) {
            listOf(Recording(audio, emptyMap(), 0L, 6L, true))
        } else {
            emptyList()
        }
        // Histories are copied into a new list, so later saves do not change a detail already
        // returned.
        return CustomerDetail(item, histories[id].orEmpty().toList(), recordings)
    }

    /**
     * The first call makes demo-lead-13. The phone argument is replaced by a demo number, and a
     * blank company gets a generated name.
     */
    override suspend fun add(phone: String, name: String, company: String) {
        counter += 1
        val id = "demo-lead-$counter"
        leads[id] = Customer(id, company.ifBlank { "新增示例企业 $counter" }, name, "演示号码 $counter", industry = "示例行业", district = "驿城区", source = "离线演示", note = "虚构企业信息，仅用于体验。", stage = "新线索", callStatus = "未拨")
    }

    /**
     * No call is placed. attempts grows first and names the draft "demo-dial-" plus attempts,
     * which stays unique because attempts only increases.
     */
    override suspend fun dial(customer: Customer, inQueue: Boolean): Draft {
        val current = owned(customer.id)
        check(!current.forbidden) { "该号码已禁呼" }
        attempts += 1
        val draft = Draft("demo-dial-$attempts", current, System.currentTimeMillis(), true, inQueue)
        pending[draft.id] = draft
        leads[current.id] = current.copy(called = true)
        answered += 1
        duration += 74
        return draft
    }

    /**
     * A reversed copy, newest draft first.
     */
    override fun drafts(): List<Draft> = pending.values.toList().asReversed()

    /**
     * A null field in edit keeps the current value. The draft is removed only after the lead and
     * its history are written.
     */
    override fun save(customer: Customer, draftId: String, edit: ResultEdit) {
        val current = owned(customer.id)
        // A blank status falls back to the lead's resolved status before normalizing.
        val selectedStatus = normalizeCallStatus(edit.status.ifBlank { current.resolvedStatus })
        // Once blocked, a lead stays blocked. A blocked status also clears the follow-up date and
        // forces the stage to invalid below.
        val nextBlocked = current.blocked || selectedStatus in blockedCallStatuses
        val nextDate = when {
            selectedStatus in blockedCallStatuses -> ""
            else -> edit.date ?: current.followupOn
        }
        // An explicit wechatStatus wins and means added only for the "已加微信" text. Otherwise the
        // wechatAdded flag applies, then the current value; the flag sets the status as the server
        // does.
        val nextWechatAdded = edit.wechatStatus?.let { it == "已加微信" } ?: edit.wechatAdded ?: current.wechatAdded
        val nextWechatStatus = edit.wechatStatus ?: when {
            edit.wechatAdded == true -> "已加微信"
            edit.wechatAdded == false && current.resolvedWechat !in listOf("微信待通过", "未搜到微信") -> "未添加"
            else -> current.resolvedWechat
        }
        val nextStage = when {
            selectedStatus in blockedCallStatuses -> "无效"
            else -> edit.stage ?: current.stage
        }
        val next = current.copy(
            callStatus = selectedStatus,
            followupOn = nextDate,
            grade = edit.grade ?: current.grade,
            wechatAdded = nextWechatAdded,
            stage = nextStage,
            district = edit.district ?: current.district,
            manageStatus = edit.manageStatus ?: current.manageStatus,
            lastFollowupAt = System.currentTimeMillis(),
            blocked = nextBlocked,
            assetProfile = edit.assetProfile ?: current.assetProfile,
            businessProfile = edit.businessProfile ?: current.businessProfile,
            demandProfile = edit.demandProfile ?: current.demandProfile,
            tags = edit.tags ?: current.tags,
            wechatStatus = nextWechatStatus)
        leads[next.id] = next
        // New entries go to the front, so history reads newest first. It records the status as
        // entered and an empty date when none was given.
        histories.getOrPut(next.id) { mutableListOf() }.add(0, History(edit.status, edit.note, edit.date ?: "", System.currentTimeMillis()))
        pending.remove(draftId)
    }

    /**
     * Drops the draft but leaves the lead marked called and keeps the counters that dial already
     * raised.
     */
    override fun cancel(draft: Draft) { pending.remove(draft.id) }
    /**
     * Nothing is ever queued, so sync reports zero counts and no failures.
     */
    override fun syncInfo(): SyncInfo = SyncInfo(0, 0, emptyList())
    override fun sync() {}
    override fun dismissFailure(id: String) {}
    override suspend fun logout() {}
    override suspend fun tagGroups(): List<TagGroup> = TagGroup.defaults()

    /**
     * Compact seed row for owned demo leads. toCustomer fills in the derived fields.
     */
    private data class DemoSpec(
        val index: Int,
        val company: String,
        val contact: String,
        val industry: String,
        val district: String,
        val status: String,
        val stage: String,
        val grade: String,
        val wechat: Boolean = false,
        val due: String = "",
        val wechatStatus: String = "",
        val manageStatus: String = "",
        val asset: String = "",
        val business: String = "",
        val demand: String = "",
    ) {
        val id = "demo-lead-$index"
        fun toCustomer(): Customer {
            val blocked = status in blockedCallStatuses
            // Any status other than 未拨 marks the lead called and sets its last follow-up two days
            // back.
            val followedUp = status != "未拨"
            // An explicit wechatStatus wins. Otherwise the wechat flag picks between the added and
            // not-added texts.
            val resolvedWechat = wechatStatus.ifBlank { if (wechat) "已加微信" else "未添加" }
            val hasWechat = resolvedWechat == "已加微信"
            // Seeds 1 to 8 are created nine days ago and the rest now, so the stale-day filters
            // have leads on both sides.
            return Customer(
                id = id,
                company = company,
                name = contact,
                phone = "演示号码 $index",
                address = "示例园区 $index 栋",
                industry = industry,
                district = district,
                source = "离线演示",
                note = "虚构企业信息，仅用于体验。",
                callStatus = status,
                followupOn = due,
                called = followedUp,
                blocked = blocked,
                grade = grade,
                stage = stage,
                wechatAdded = hasWechat,
                wechatId = if (hasWechat) "示例微信号" else "",
                tags = if (index in 1..5) listOf("示例标签") else emptyList(),
                batchLabel = "示例导入批次",
                lastFollowupAt = if (followedUp) System.currentTimeMillis() - 2L * 86_400_000 else 0L,
                poolStatus = "owned",
                createdAt = System.currentTimeMillis() - if (index in 1..8) 9L * 86_400_000 else 0L,
                wechatStatus = resolvedWechat,
                manageStatus = manageStatus,
                assetProfile = asset,
                businessProfile = business,
                demandProfile = demand,
            )
        }
    }
}
