/*
 * Models list rows as a closed set: section headers, lead entries with reminder, overdue and claim
 * flags, and footers.
 */
package cn.renrato.sales

sealed interface CustomerRow {
    data class Section(val text: String, val overdue: Boolean = false) : CustomerRow
    data class Lead(
        val customer: Customer,
        val isReminder: Boolean = false,
        val overdue: Boolean = false,
        val canClaim: Boolean = false,
    ) : CustomerRow
    data class Footer(val text: String) : CustomerRow
}
