package cn.renrato.sales

/** 同步结果。 */
data class SyncInfo(
    val queued: Int,
    val audioErrors: Int,
    val failures: List<Pair<String, String>>,
)
