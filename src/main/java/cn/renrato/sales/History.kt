/*
 * Records one follow-up entry: outcome, note, due text and a numeric timestamp.
 */
package cn.renrato.sales

data class History(val outcome: String, val note: String, val due: String, val timestamp: Long)
