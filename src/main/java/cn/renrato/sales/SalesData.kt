/*
 * Declares the data operations the sales screens use: paging customers and the pool, reminders,
 * summaries, claiming and releasing leads, dialing, editing and saving call results. Most calls
 * suspend, while drafts, cancel, dismissFailure, save, sync and syncInfo return without
 * suspending.
 */
package cn.renrato.sales

interface SalesData {
    fun drafts(): List<Draft>
    fun cancel(draft: Draft)
    /**
     * Returns one page starting at offset; nextLeads calls it with an empty query and uncalledOnly
     * set, stepping the offset by 100.
     */
    suspend fun customers(
        query: String,
        offset: Int = 0,
        criteria: LeadCriteria = LeadCriteria(),
        uncalledOnly: Boolean = false,
        owner: String? = null,
        sort: String = "uncalled_first",
    ): CustomerPage

    suspend fun tagGroups(): List<TagGroup>
    suspend fun pool(query: String, offset: Int = 0): PoolPage
    suspend fun add(phone: String, name: String, company: String)
    suspend fun reminders(offset: Int = 0, owner: String? = null): List<Customer>
    suspend fun release(id: String)
    suspend fun summary(owner: String? = null): Summary
    suspend fun team(day: String): Summary
    suspend fun detail(id: String): CustomerDetail
    suspend fun dial(customer: Customer, inQueue: Boolean): Draft
    suspend fun edit(customer: Customer, original: Customer)
    suspend fun claim(id: String)
    suspend fun claimBatch(count: Int, query: String = ""): ClaimBatchResult
    fun dismissFailure(id: String)
    fun save(customer: Customer, draftId: String, edit: ResultEdit)
    val demo: Boolean
    fun sync()
    fun syncInfo(): SyncInfo
    val server: String
    suspend fun logout()
}

/**
 * Collects up to count uncalled leads by paging through customers, skipping occupied and excluded
 * ids.
 *
 * 跨多个分页取到目标数量；排除已占用的客户和 exclude 指定的客户。
 */
suspend fun SalesData.nextLeads(
    count: Int,
    exclude: String = "",
    owner: String? = null,
): List<Customer> {
    val occupied = (this as? OnlineSales)?.occupiedCustomerIds().orEmpty() + exclude
    val result = mutableListOf<Customer>()
    var offset = 0
    while (true) {
        val page = customers("", offset, uncalledOnly = true, owner = owner)
        result.addAll(page.items.filter { it.uncalled && it.id !in occupied }.take(count - result.size))
        // Stops on enough leads, a page under 100 items, or offset 100000; e.g. count 5 with 3
        // matches on a full first page fetches offset 100 next.
        if (offset == 100_000 || result.size >= count || page.items.size < 100) return result
        offset += 100
    }
}
