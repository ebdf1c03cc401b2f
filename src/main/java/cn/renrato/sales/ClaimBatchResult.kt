/*
 * Carries counts and a message returned for a batch claim.
 */
package cn.renrato.sales

data class ClaimBatchResult(
    val claimedCount: Int,
    val requestedCount: Int,
    val newLeadCount: Int,
    val newLeadLimit: Int,
    val message: String
)
