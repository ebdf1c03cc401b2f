/*
 * Holds one call-log row: number, start time, duration in seconds, row id.
 */
package cn.renrato.sales

data class CallEntry(
    val number: String,
    val startMillis: Long,
    val durationSec: Long,
    val eventId: String
)
