/*
 * Collects up to count uncalled leads by paging through customers, skipping occupied and excluded
 * ids.
 */
package cn.renrato.sales

/** 跨多个分页取到目标数量；排除已占用的客户和 exclude 指定的客户。 */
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
