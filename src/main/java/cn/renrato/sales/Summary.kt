/*
 * Holds one day's call and follow-up counters for an agent, or for a role with a list of agents,
 * built from a JSON object by fromJson. Every field has a default, so an empty Summary is usable
 * before any data arrives.
 */
package cn.renrato.sales

import org.json.JSONObject

/** 汇总数据。 */
data class Summary(
    val today: String = salesDay().toString(),
    val role: String = "agent",
    val outgoing: Int = 0,
    val answered: Int = 0,
    val effectiveDuration: Int = 0,
    val interested: Int = 0,
    val pending: Int = 0,
    val overdue: Int = 0,
    val wechatAdded: Int = 0,
    val agents: List<AgentInfo> = emptyList(),
    val owner: String = "",
) {
    companion object {
        /**
         * Missing counters become 0 through optInt, and a missing today falls back to salesDay().
         * A null or absent agents array gives an empty list; otherwise each record is mapped by
         * AgentInfo.fromJson.
         */
        fun fromJson(row: JSONObject) = Summary(
            today = row.optString("today", salesDay().toString()),
            role = row.optString("role", "agent"),
            outgoing = row.optInt("outgoing"),
            answered = row.optInt("answered"),
            effectiveDuration = row.optInt("effectiveDuration"),
            interested = row.optInt("interested"),
            pending = row.optInt("pending"),
            overdue = row.optInt("overdue"),
            wechatAdded = row.optInt("wechatAdded"),
            agents = row.optJSONArray("agents")?.records()?.map { AgentInfo.fromJson(it) }.orEmpty(),
            owner = row.optString("owner"),
        )
    }
}
