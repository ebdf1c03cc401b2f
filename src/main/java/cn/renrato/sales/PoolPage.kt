/*
 * Holds one page of pool customers, claim permission and new-lead quota figures.
 */
package cn.renrato.sales

data class PoolPage(
    val items: List<Customer>,
    val canClaim: Boolean,
    val newLeadCount: Int = 0,
    val newLeadLimit: Int = 300,
)
