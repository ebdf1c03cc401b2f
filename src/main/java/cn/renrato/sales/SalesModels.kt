/*
 * Holds the shared sales option lists, call-status normalization and date and time helpers. All
 * dates are worked out in the Asia/Shanghai zone. The date helpers take a `today` argument that
 * defaults to `salesDay()`, so a caller can pass a fixed day instead.
 */
package cn.renrato.sales

import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import org.json.JSONArray
import org.json.JSONObject

val salesZone: ZoneId = ZoneId.of("Asia/Shanghai")

fun salesDay(): LocalDate = LocalDate.now(salesZone)

val grades = listOf("A", "B", "C")

val stages = listOf("新线索", "跟进中", "已加微", "推进中", "已成交", "无效")

val callStatuses = listOf(
    "未拨",
    "已接通有效",
    "已接通信息少",
    "无人接听",
    "拒接",
    "关机占线",
    "空号",
    "停机",
    "暂时不需要",
    "明确勿扰",
    "加微信待跟进",
)

val wechatStatuses = listOf("未添加", "微信待通过", "已加微信", "未搜到微信")

val manageStatuses = listOf("待首联", "有效机会", "长期培育", "二次开发", "成交复购", "无效禁呼")

val blockedCallStatuses = setOf("空号", "停机", "明确勿扰")

// Resolves the call status to a known status, falling back to the outcome and finally to whether the call was made.
fun normalizeCallStatus(callStatus: String, outcome: String = "", called: Boolean = false): String = when {
    callStatus in callStatuses -> callStatus
    // Aliases map other labels onto entries of `callStatuses`, so "未接" becomes "无人接听".
    callStatus in callStatusAliases -> callStatusAliases.getValue(callStatus)
    outcome == "空号无效" -> "空号"
    outcome in blockedCallStatuses -> outcome
    outcome in callStatusAliases -> callStatusAliases.getValue(outcome)
    outcome in callStatuses -> outcome
    // This is reached only when neither string matches. A call that was made but has no recognised
    // status counts as "已接通有效".
    called -> "已接通有效"
    else -> "未拨"
}

fun maskedPhoneTail(phone: String): String {
    // Non-digits are dropped first, so "138-0013-8000" yields "尾号8000". Fewer than four digits are
    // shown whole.
    val digits = phone.filter { it.isDigit() }
    return when {
        digits.length >= 4 -> "尾号${digits.takeLast(4)}"
        digits.isNotEmpty() -> "尾号$digits"
        else -> "客户"
    }
}

val outcomes = callStatuses

val blockedOutcomes = setOf("空号无效", "明确勿扰", "空号", "停机")

val callStatusAliases = mapOf(
    "已接通" to "已接通有效",
    "未接" to "无人接听",
    "未接通" to "无人接听",
    "空号无效" to "空号",
    "重点意向" to "已接通有效",
    "待回访" to "已接通有效",
    "无意向" to "已接通有效",
)

const val ASSET_HINT = "如：房产全款/分期及余款、车辆情况、基础条件等"
const val BUSINESS_HINT = "如：主营业务、经营年限、门店/工厂规模、流水收入等"
const val DEMAND_HINT = "如：需求规模、时间节点、关键顾虑或下一步方案等"

fun JSONArray.records(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }

/**
 * Accepts either a JSON boolean or the integer 1 as true.
 */
fun JSONObject.flag(key: String): Boolean = optBoolean(key) || optInt(key) == 1

fun lastContactLabel(timestamp: Long, today: LocalDate = salesDay()): String {
    if (timestamp <= 0) return "未联系"
    val date = java.time.Instant.ofEpochMilli(timestamp).atZone(salesZone).toLocalDate()
    // Counts calendar days in `salesZone`. A future timestamp gives a negative diff, which is
    // labelled "今天".
    val diff = java.time.temporal.ChronoUnit.DAYS.between(date, today)
    return if (diff <= 0L) "今天" else if (diff == 1L) "1天前" else "${diff}天前"
}

fun reminderCountdown(followupOn: String, today: LocalDate = salesDay()): Pair<String, CountdownKind>? {
    if (followupOn.isBlank()) return null
    // A date that is not ISO yields null, the same as a blank one.
    val date = runCatching { LocalDate.parse(followupOn) }.getOrNull() ?: return null
    // A follow-up three days ago gives a diff of -3, which shows as "已逾期 3 天".
    val diff = java.time.temporal.ChronoUnit.DAYS.between(today, date)
    return when {
        diff < 0 -> "已逾期 ${-diff} 天" to CountdownKind.OVERDUE
        diff == 0L -> "今日到期" to CountdownKind.TODAY
        else -> "剩余 $diff 天" to CountdownKind.REMAINING
    }
}

fun displayTime(timestamp: Long): String = if (timestamp > 0) {
    java.time.Instant.ofEpochMilli(timestamp).atZone(salesZone).format(DateTimeFormatter.ofPattern("MM-dd HH:mm"))
} else {
    "时间待同步"
}

/**
 * 125 seconds gives "2:05". Minutes never roll over into hours.
 */
fun durationText(seconds: Long): String = "%d:%02d".format(seconds / 60, seconds % 60)
