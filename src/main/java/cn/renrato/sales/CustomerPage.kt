/*
 * Holds one page of customers plus districts, which default to empty.
 */
package cn.renrato.sales

data class CustomerPage(val items: List<Customer>, val districts: List<String> = emptyList())
