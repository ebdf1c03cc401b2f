/*
 * Shows customers with due follow-ups in three sections (overdue, today, upcoming), with row
 * actions to open details, dial, reschedule or complete. refresh pages through the sales source's
 * reminders, removes duplicate ids, splits customers by comparing followupOn with today's date
 * string, and submits header and lead rows to the adapter. The binding exists only between
 * onViewCreated and onDestroyView, and refresh does nothing while it is null. chooseReminderDate
 * picks a follow-up date from preset shortcuts or a custom date picker and hands it to save as
 * text.
 */
package cn.renrato.sales

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import cn.renrato.sales.databinding.FragmentFollowupsBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.time.LocalDate
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class RemindersFragment : SalesFragment(R.layout.fragment_followups) {
    private var binding: FragmentFollowupsBinding? = null
    lateinit var rows: CustomerAdapter
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ui = FragmentFollowupsBinding.bind(view); binding = ui
        // The detail action gets the ids of the lead rows now shown, in list order, without
        // section headers.
        rows = CustomerAdapter(sales.demo, { host.detail(it.id, visibleIds()) }, host::dial, {
            chooseReminderDate(it, requireContext()) { value -> host.saveResult(it, edit = ResultEdit(date = value)) }
        }, { complete(it) }, readOnly = false)
        ui.list.layoutManager = LinearLayoutManager(requireContext()); ui.list.adapter = rows
        ui.retry.setOnClickListener { refresh() }
        refresh()
    }
    override fun onDestroyView() { binding = null; super.onDestroyView() }
    private var loadJob: Job? = null
    override fun refresh() {
        val ui = binding ?: return
        // Cancelling the previous load means only the newest refresh fills the list, so a slower
        // earlier load cannot overwrite it.
        loadJob?.cancel()
        val data = sales
        loadJob = tasks.launch {
            // The loading text appears only on an empty list, so a reload leaves current rows
            // visible.
            ui.status.text = "正在加载回访…"; ui.status.show(rows.itemCount == 0); ui.retry.show(false)
            try {
                val all = linkedMapOf<String, Customer>()
                // Fetch pages of 100 until a short page comes back
                for (offset in 0..100_000 step 100) {
                    val page = data.reminders(offset, host.ownerParam())
                    // Keyed by id, so a customer returned on two pages appears once: the later
                    // copy wins but keeps its first position.
                    page.forEach { all[it.id] = it }
                    if (page.size < 100) break
                }
                val visible = (data as? OnlineSales)?.showPendingDates(all.values.toList()) ?: all.values.toList()
                val today = salesDay().toString()
                val rows = mutableListOf<CustomerRow>()
                // Dates are compared as strings, so this holds only if both use the same
                // fixed-width format; an empty followupOn sorts before today and counts as
                // overdue.
                addSection(rows, "已逾期", visible.filter { it.followupOn < today }, true)
                addSection(rows, "今日待回访", visible.filter { it.followupOn == today })
                addSection(rows, "未来 7 天", visible.filter { it.followupOn > today })
                this@RemindersFragment.rows.submitList(rows); ui.status.show(false)
            } catch (error: CancellationException) { throw error } catch (error: Exception) {
                ui.status.text = uiError(error); ui.status.show(true); ui.retry.show(true)
                if (error is HttpFailure && error.status == 401) host.showError(error)
            }
        }
    }
    /**
     * The header shows the count, e.g. "已逾期 · 3", and is flagged overdue only when the overdue
     * section has customers.
     */
    fun addSection(rowList: MutableList<CustomerRow>, title: String, customers: List<Customer>, overdue: Boolean = false) { rowList += CustomerRow.Section("$title · ${customers.size}", overdue && customers.isNotEmpty()); rowList += customers.map { CustomerRow.Lead(it, isReminder = true, overdue = overdue) } }
    private fun visibleIds() = (0 until rows.itemCount).mapNotNull { (rows.currentList.getOrNull(it) as? CustomerRow.Lead)?.customer?.id }
    /**
     * Completing saves a note and an empty date.
     */
    fun complete(customer: Customer) { MaterialAlertDialogBuilder(requireContext()).setTitle("完成本次回访").setMessage(customer.displayName).setNegativeButton("取消", null).setPositiveButton("完成") { _, _ -> host.saveResult(customer, edit = ResultEdit(note = "完成回访", date = "")) }.show() }
}

fun chooseReminderDate(
    customer: Customer,
    context: Context,
    save: (String) -> Unit,
) {
    val shortcuts = shortcutDates()
    MaterialAlertDialogBuilder(context)
        .setTitle("回访日期 · ${customer.displayName}")
        .setItems((shortcuts.map { "${it.first} · ${it.second}" } + "自定义日期").toTypedArray()) { _, index ->
            if (index < shortcuts.size) save(shortcuts[index].second.toString())
            else context.chooseDate(
                runCatching { LocalDate.parse(customer.followupOn) }.getOrDefault(salesDay()),
                { save(it.toString()) },
            )
        }
        .setNegativeButton("取消", null).show()
}
