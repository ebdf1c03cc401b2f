/*
 * Bundles one call-result edit that is passed to SalesData.save; status and note default to empty
 * strings, and every other field is nullable and defaults to null.
 */
package cn.renrato.sales

data class ResultEdit(
    val status: String = "",
    val note: String = "",
    val date: String? = null,
    val grade: String? = null,
    val wechatAdded: Boolean? = null,
    val stage: String? = null,
    val district: String? = null,
    val wechatStatus: String? = null,
    val manageStatus: String? = null,
    val tags: List<String>? = null,
    val assetProfile: String? = null,
    val businessProfile: String? = null,
    val demandProfile: String? = null,
)
