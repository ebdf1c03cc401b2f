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
