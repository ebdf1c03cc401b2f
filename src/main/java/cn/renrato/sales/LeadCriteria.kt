/*
 * Holds optional lead filters where null means unset, and derives an active-filter count and
 * display labels.
 */
package cn.renrato.sales

data class LeadCriteria(
    val callStatus: String? = null,
    val stage: String? = null,
    val grade: String? = null,
    val district: String? = null,
    val wechatStatus: String? = null,
    val manageStatus: String? = null,
    val staleDays: String? = null,
) {
    /**
     * Counts non-null fields, so setting stage and grade gives 2.
     */
    val count: Int get() = listOf(callStatus, stage, grade, district, wechatStatus, manageStatus, staleDays).count { it != null }
    /**
     * An unrecognized staleDays is counted above but produces no label here.
     */
    val labels: List<String> get() = listOfNotNull(
        callStatus,
        stage,
        grade?.let { "$it 级" },
        district,
        wechatStatus,
        manageStatus,
        when (staleDays) {
            "3" -> "3天未跟进"
            "7" -> "7天未跟进"
            "15" -> "15天未跟进"
            "never" -> "从未跟进"
            else -> null
        },
    )
}
