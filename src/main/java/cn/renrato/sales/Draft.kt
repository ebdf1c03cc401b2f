/*
 * Holds one customer draft with its request time and started and queue flags.
 */
package cn.renrato.sales

data class Draft(val id: String, val customer: Customer, val requestedAt: Long, val started: Boolean, val inQueue: Boolean)
