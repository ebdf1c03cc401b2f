/*
 * Groups one customer with its history entries and call recordings.
 */
package cn.renrato.sales

data class CustomerDetail(val customer: Customer, val history: List<History>, val recordings: List<Recording>)
