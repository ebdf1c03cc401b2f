/*
 * A ViewModel that keeps the loaded data, current tab, search, list filters, sort and selected
 * owner across configuration changes.
 */
package cn.renrato.sales

import androidx.lifecycle.ViewModel

class SalesState : ViewModel() {
    var data: SalesData? = null
    var searchOpen = false
    var tab = R.id.nav_work
    var customerSearch = ""
    var customerDistricts = emptyList<String>()
    var listScope = "mine"
    var listSort = "uncalled_first"
    var leadCriteria = LeadCriteria()
    var selectedOwner = ""
    var inspectAgents = emptyList<AgentInfo>()
    var detailIds = emptyList<String>()
}
