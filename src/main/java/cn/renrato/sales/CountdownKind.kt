/*
 * Lists the three countdown states: overdue, today and remaining.
 */
package cn.renrato.sales

enum class CountdownKind { OVERDUE, TODAY, REMAINING }
