/*
 * Shows a paged, searchable list of the user's customers or of public-pool leads, with filter
 * capsules, a filter bottom sheet, single and batch lead claiming, and a dialog for adding a
 * customer. Shared state lives on host (scope, search text, criteria, sort, pool mode), and every
 * change to it ends in refresh(). refresh() resets the paging fields and calls loadMore(), which
 * is also driven by scrolling near the end of the list. loadMore() appends de-duplicated rows to
 * visible and hands the whole list to the adapter. Claims, batch claims and new customers go
 * through sales and then reload the list with refresh().
 */
package cn.renrato.sales

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.renrato.sales.databinding.DialogNewCustomerBinding
import cn.renrato.sales.databinding.FragmentCustomersBinding
import cn.renrato.sales.databinding.SheetLeadFiltersBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

class CustomersFragment : SalesFragment(R.layout.fragment_customers) {
    /**
     * Nulled in onDestroyView so refresh() and loadMore() return early once the view is gone.
     */
    private var binding: FragmentCustomersBinding? = null
    private lateinit var rows: CustomerAdapter
    /**
     * Rows collected since the last refresh(), unique by id, in arrival order; the detail screen
     * also gets these ids for paging through records.
     */
    private val visible = mutableListOf<Customer>()
    private var loadJob: Job? = null
    private var searchJob: Job? = null
    /**
     * Ids of single claims still in flight, so a second tap on the same lead is ignored until the
     * first request ends.
     */
    private val claiming = mutableSetOf<String>()
    /**
     * Server offset for the next page, advanced by each page's raw size, including rows that
     * appendNew drops as duplicates.
     */
    private var offset = 0
    private var done = false
    private var canClaim = false
    private var newLeadCount = 0
    /**
     * Quota values from the last pool page; until one arrives, the header shows 0 / 300.
     */
    private var newLeadLimit = 300

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ui = FragmentCustomersBinding.bind(view)
        binding = ui
        rows = CustomerAdapter(
            demo = sales.demo,
            open = { customer -> host.detail(customer.id, visible.map { it.id }) },
            dial = { customer -> host.dial(customer) },
            claim = ::claim
        )
        val layout = LinearLayoutManager(requireContext())
        ui.list.layoutManager = layout
        ui.list.adapter = rows
        ui.list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
                // Loads more only when scrolling down and within six rows of the end, e.g. 100
                // items with position 94 visible.
                if (dy > 0 && layout.findLastVisibleItemPosition() >= rows.itemCount - 6) loadMore()
            }
        })
        host.bindCustomerChrome(
            onScope = { scope ->
                if (host.listScope != scope) {
                    host.listScope = scope
                    host.customerSearch = ""
                    host.searchOpen = false
                    ui.search.setText("")
                    searchJob?.cancel()
                    // Clears the old scope's rows right away, so they do not stay on screen while
                    // the new scope loads.
                    rows.submitList(emptyList())
                    refresh()
                }
            },
            onAdd = { newCustomer() },
            onSearch = {
                host.searchOpen = !host.searchOpen
                ui.searchRow.show(host.searchOpen)
                if (host.searchOpen) ui.search.requestFocus()
            }
        )
        ui.filterStage.setOnClickListener {
            // The leading 全部 entry maps to null in pickFilter, which clears this criterion.
            pickFilter("进展", listOf("全部") + stages) {
                host.leadCriteria = host.leadCriteria.copy(stage = it)
                refresh()
            }
        }
        ui.filterGrade.setOnClickListener {
            pickFilter("评级", listOf("全部") + grades) {
                host.leadCriteria = host.leadCriteria.copy(grade = it)
                refresh()
            }
        }
        ui.filterManage.setOnClickListener {
            pickFilter("状态", listOf("全部") + manageStatuses) {
                host.leadCriteria = host.leadCriteria.copy(manageStatus = it)
                refresh()
            }
        }
        ui.filterCall.setOnClickListener {
            pickFilter("电话状态", listOf("全部") + callStatuses) {
                host.leadCriteria = host.leadCriteria.copy(callStatus = it)
                refresh()
            }
        }
        ui.extraFilters.setOnClickListener { showCriteria() }
        ui.summaryBar.setOnClickListener {
            // Sort toggling applies only to the user's own list; the pool summary has no sort.
            if (host.publicPool) return@setOnClickListener
            host.listSort = if (host.listSort == "uncalled_first") "recent" else "uncalled_first"
            refresh()
        }
        ui.claim50.setOnClickListener { claimBatch(50) }
        ui.claim100.setOnClickListener { claimBatch(100) }
        ui.claim200.setOnClickListener { claimBatch(200) }
        // Restored before the watcher is attached, so restoring the saved text does not start a
        // search.
        ui.search.setText(host.customerSearch)
        ui.search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                host.customerSearch = s.toString().trim()
                searchJob?.cancel()
                // Debounces typing: each keystroke cancels the pending job, so only 250 ms without
                // input triggers a reload.
                searchJob = tasks.launch { delay(250); refresh() }
            }
            override fun afterTextChanged(s: Editable?) = Unit
        })
        ui.search.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The search key reloads at once and drops any pending debounced reload.
                searchJob?.cancel()
                refresh()
                true
            } else {
                false
            }
        }
        ui.retry.setOnClickListener { refresh() }
        refresh()
    }

    override fun onDestroyView() {
        // Lets the host drop the chrome callbacks, which capture this view's binding.
        host.unbindCustomerChrome()
        binding = null
        super.onDestroyView()
    }

    private fun styleCapsule(button: MaterialButton, selected: String?, placeholder: String) {
        val active = selected != null
        // A null selection shows the placeholder, e.g. stage null gives "进展 ▾", while stage "A"
        // gives "A ▾" in bold with the soft-blue fill.
        button.text = (if (active) selected else placeholder) + " ▾"
        button.strokeColor = ColorStateList.valueOf(requireContext().color(if (active) R.color.tag_manage else R.color.line))
        button.backgroundTintList = ColorStateList.valueOf(requireContext().color(if (active) R.color.blue_soft else R.color.white))
        button.setTextColor(requireContext().color(R.color.navy))
        button.paint.isFakeBoldText = active
    }

    private fun pickFilter(title: String, options: List<String>, apply: (String?) -> Unit) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(title)
            .setItems(options.toTypedArray()) { _, which -> apply(options[which].takeIf { it != "全部" }) }
            .setNegativeButton("取消", null)
            .show()
    }

    override fun refresh() {
        val ui = binding ?: return
        val public = host.publicPool
        // In the public pool the search row, filters and add button are hidden, and the
        // batch-claim bar and hint are shown.
        ui.searchRow.show(!public && host.searchOpen)
        ui.filterScroll.show(!public)
        ui.batchBar.show(public)
        ui.poolHint.show(public)
        host.showCustomerAdd(!public)
        styleCapsule(ui.filterStage, host.leadCriteria.stage, "进展")
        styleCapsule(ui.filterGrade, host.leadCriteria.grade, "评级")
        styleCapsule(ui.filterManage, host.leadCriteria.manageStatus, "状态")
        styleCapsule(ui.filterCall, host.leadCriteria.callStatus, "电话状态")
        ui.search.hint = if (public) "搜索企业、行业或区县" else "搜索企业、联系人、行业或区县"
        // Counts only the criteria set in the filter sheet and not on the capsules, e.g. district
        // and staleDays set gives a badge of 2.
        val extra = listOf(host.leadCriteria.district, host.leadCriteria.wechatStatus, host.leadCriteria.staleDays).count { it != null }
        ui.filterBadge.text = extra.toString()
        ui.filterBadge.show(!public && extra > 0)
        ui.newLeadCount.text = "名下新客 $newLeadCount / $newLeadLimit"
        // Cancels any running load before paging resets, so a stale page cannot be appended to the
        // fresh list.
        loadJob?.cancel()
        loadJob = null
        offset = 0
        done = false
        visible.clear()
        loadMore()
    }

    private fun loadMore() {
        val ui = binding ?: return
        // Skips when the list is exhausted or a load is running, so scroll events cannot start
        // overlapping fetches.
        if (done || loadJob?.isActive == true) return
        // Search, data source, pool mode and criteria are read once here, so the pages fetched by
        // this call use the same values.
        val search = host.customerSearch
        val data = sales
        val public = host.publicPool
        val criteria = host.leadCriteria
        loadJob = tasks.launch {
            ui.status.text = if (public) "正在加载公海线索…" else "正在加载客户…"
            // The loading text appears only when there is nothing listed yet; later pages load
            // without hiding the rows.
            ui.status.show(visible.isEmpty())
            ui.retry.show(false)
            try {
                // Row count before this call, used to measure progress and to tell a first load
                // (0) from an append.
                val start = visible.size
                // Fetch pages until at least ten new rows arrived or the list is exhausted.
                do {
                    if (public) {
                        val page = data.pool(search, offset)
                        canClaim = page.canClaim
                        newLeadCount = page.newLeadCount
                        newLeadLimit = page.newLeadLimit
                        appendNew(page.items)
                        offset += page.items.size
                        // A page shorter than 100 rows, or an offset beyond 100,000, ends paging;
                        // a full page at offset 100 keeps it going.
                        done = page.items.size < 100 || offset > 100_000
                    } else {
                        val page = data.customers(search, offset, criteria, owner = host.customerOwnerParam(), sort = host.listSort)
                        // Remembers the district list from the server for the filter sheet's
                        // district chips.
                        host.customerDistricts = page.districts
                        appendNew(page.items)
                        offset += page.items.size
                        done = page.items.size < 100 || offset > 100_000
                    }
                } while (!done && visible.size - start < 10)
                // The adapter always gets the full list rebuilt from visible, with the claim flag
                // from the latest pool page.
                val displayRows = visible.map<Customer, CustomerRow> { CustomerRow.Lead(it, canClaim = canClaim) }.toMutableList()
                if (done) displayRows.add(CustomerRow.Footer("— 共 ${visible.size} 位客户，已显示全部 —"))
                rows.submitList(displayRows) {
                    // Jumps to the top only after a first load, once the diff is applied; appends
                    // keep the scroll position.
                    if (start == 0) ui.list.scrollToPosition(0)
                }
                ui.newLeadCount.text = "名下新客 $newLeadCount / $newLeadLimit"
                ui.summaryBar.text = if (public) "共 ${visible.size} 条线索" else {
                    "共 ${visible.size} 人 · " + if (host.listSort == "recent") "最近动态" else "未拨优先"
                }
                ui.summaryBar.show(visible.isNotEmpty())
                ui.status.text = if (public) {
                    if (search.isBlank()) "公海暂无可认领的线索" else "没有找到符合条件的公海线索"
                } else {
                    // The "no customers" text is used only with no search and no criteria;
                    // otherwise the text says no match was found.
                    if (search.isBlank() && criteria.count == 0) "暂无客户。可以新增客户，或由老板从网页分发名单。" else "没有符合条件的客户"
                }
                ui.status.show(visible.isEmpty())
            } catch (error: CancellationException) {
                // Rethrown so that a cancel from refresh() ends the coroutine quietly instead of
                // showing an error.
                throw error
            } catch (error: Exception) {
                // While offset is still 0 no page has arrived since the reset, so the list is
                // cleared; a failure on a later page keeps the rows already shown.
                if (offset == 0) {
                    rows.submitList(emptyList())
                    ui.summaryBar.show(false)
                }
                ui.status.text = uiError(error)
                ui.status.show(true)
                ui.retry.show(true)
                // A 401 is also passed to the host besides the inline error text.
                if (error is HttpFailure && error.status == 401) host.showError(error)
            }
        }
    }

    private fun appendNew(items: List<Customer>) {
        // Keeps the first copy of each id and drops later ones; each item is checked against the
        // whole list.
        items.forEach { item -> if (visible.none { it.id == item.id }) visible.add(item) }
    }

    private fun claim(customer: Customer) {
        if (!claiming.add(customer.id)) return
        val data = sales
        tasks.launch {
            try {
                data.claim(customer.id)
                host.toast("已认领，可在我的客户查看")
                // Reloads from the start, so the claimed lead is refetched and the pool quota
                // numbers are updated.
                refresh()
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                host.showError(error)
                // A 409 Conflict reloads the list so it matches the server state.
                if (error is HttpFailure && error.status == 409) refresh()
            } finally {
                // Always releases the id, so the lead can be claimed again after a failure.
                claiming.remove(customer.id)
            }
        }
    }

    private fun claimBatch(count: Int) {
        val data = sales
        tasks.launch {
            try {
                val result = data.claimBatch(count, host.customerSearch)
                MaterialAlertDialogBuilder(requireContext())
                    .setTitle("领取完成")
                    .setMessage(result.message)
                    .setNegativeButton("继续浏览") { _, _ -> refresh() }
                    .setNeutralButton("去我的客户") { _, _ -> host.openMyCustomers(false) }
                    .setPositiveButton("立即开拨") { _, _ -> host.openMyCustomers(true) }
                    .show()
                // Reloads right after the dialog opens, so the list is fresh whichever button is
                // chosen.
                refresh()
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                host.showError(error)
                if (error is HttpFailure && error.status == 409) refresh()
            }
        }
    }

    private fun showCriteria() {
        val context = requireContext()
        val current = host.leadCriteria
        val form = SheetLeadFiltersBinding.inflate(layoutInflater)
        // Each chip group starts with 不限, which is checked when that criterion is null.
        fill(context, form.callStatus, listOf("不限") + callStatuses, current.callStatus ?: "不限")
        fill(context, form.stage, listOf("不限") + stages, current.stage ?: "不限")
        fill(context, form.grade, listOf("不限") + grades, current.grade ?: "不限")
        fill(context, form.districts, listOf("不限") + host.customerDistricts, current.district ?: "不限")
        fill(context, form.manageStatus, listOf("不限") + manageStatuses, current.manageStatus ?: "不限")
        fill(context, form.wechat, listOf("不限") + wechatStatuses, current.wechatStatus ?: "不限")
        val staleOptions = listOf("不限", "从未跟进", "3天未跟进", "7天未跟进", "15天未跟进")
        // Turns the stored staleDays code into its chip label; an unknown code shows as 不限.
        val staleSelected = when (current.staleDays) {
            "never" -> "从未跟进"
            "3" -> "3天未跟进"
            "7" -> "7天未跟进"
            "15" -> "15天未跟进"
            else -> "不限"
        }
        fill(context, form.stale, staleOptions, staleSelected)
        val dialog = BottomSheetDialog(context)
        dialog.setContentView(form.root)
        form.closeText.setOnClickListener { dialog.dismiss() }
        form.close.setOnClickListener { dialog.dismiss() }
        form.reset.setOnClickListener {
            host.leadCriteria = LeadCriteria()
            dialog.dismiss()
            refresh()
        }
        form.apply.setOnClickListener {
            // The arguments are positional, so their order has to match the LeadCriteria
            // constructor.
            host.leadCriteria = LeadCriteria(
                form.callStatus.selected(),
                form.stage.selected(),
                form.grade.selected(),
                form.districts.selected(),
                form.wechat.selected(),
                form.manageStatus.selected(),
                when (form.stale.selected()) {
                    "从未跟进" -> "never"
                    "3天未跟进" -> "3"
                    "7天未跟进" -> "7"
                    "15天未跟进" -> "15"
                    else -> null
                }
            )
            dialog.dismiss()
            refresh()
        }
        dialog.setOnShowListener {
            // Opens the sheet expanded, with a peek height of 62% of the screen, e.g. 1488 px on a
            // 2400 px screen.
            val sheet = dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
            if (sheet != null) {
                BottomSheetBehavior.from(sheet).apply {
                    peekHeight = (resources.displayMetrics.heightPixels * 0.62).toInt()
                    state = BottomSheetBehavior.STATE_EXPANDED
                }
            }
        }
        dialog.show()
    }

    private fun fill(context: Context, group: ChipGroup, options: List<String>, selected: String) {
        // Clears old chips first, so refilling a group does not duplicate options.
        group.removeAllViews()
        options.forEach {
            // Checks a chip by exact text match; if nothing matches, the group starts with no chip
            // checked.
            group.addView(context.filterChip(it).apply { isChecked = it == selected })
        }
    }

    /**
     * Returns null both when no chip is checked and when the 不限 chip is checked.
     */
    private fun ChipGroup.selected(): String? = findViewById<Chip>(checkedChipId)?.text?.toString().takeIf { it != "不限" }

    private fun newCustomer() {
        val form = DialogNewCustomerBinding.inflate(layoutInflater)
        val data = sales
        // The phone field is shown, and required, only outside demo mode.
        form.phoneField.show(!data.demo)
        val dialog = MaterialAlertDialogBuilder(requireContext())
            .setTitle(if (data.demo) "新增演示客户" else "新增客户")
            .setView(form.root)
            .setNegativeButton("取消", null)
            .setPositiveButton("保存", null)
            .create()
        // The save listener is attached after show, so a failed check leaves the dialog open
        // instead of closing it.
        dialog.setOnShowListener {
            val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            button.setOnClickListener {
                val phone = form.phone.text.toString().trim()
                val name = form.name.text.toString().trim()
                val company = form.company.text.toString().trim()
                // Requires a company or a contact name; outside demo mode a phone number is needed
                // as well.
                if ((company.isBlank() && name.isBlank()) || (!data.demo && phone.isBlank())) {
                    form.error.text = "请填写" + (if (data.demo) "" else "手机号和") + "企业名称或联系人"
                    form.error.show(true)
                    return@setOnClickListener
                }
                // Disabled while saving so repeated taps do not add the customer twice; finally
                // turns it back on.
                button.isEnabled = false
                tasks.launch {
                    try {
                        data.add(phone, name, company)
                        dialog.dismiss()
                        refresh()
                    } catch (error: CancellationException) {
                        throw error
                    } catch (error: Exception) {
                        form.error.text = uiError(error)
                        form.error.show(true)
                    } finally {
                        button.isEnabled = true
                    }
                }
            }
        }
        dialog.show()
    }
}
