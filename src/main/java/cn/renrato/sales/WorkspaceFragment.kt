/*
 * Shows the salesperson's daily workspace: call statistics, a short preview of leads waiting to be
 * dialled, team totals for admins, and a bar listing call drafts still missing a result. Data is
 * read through `sales` inside a coroutine on `tasks`, and every write goes to the view binding
 * captured when the load started. Each refresh cancels the previous load job, so at most one load
 * updates the views at a time. The pending bar is redrawn on every refresh and on every resume.
 */
package cn.renrato.sales

import android.os.Bundle
import android.view.View
import cn.renrato.sales.databinding.FragmentWorkspaceBinding
import cn.renrato.sales.databinding.RowQueuePreviewBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class WorkspaceFragment : SalesFragment(R.layout.fragment_workspace) {
    /**
     * Set only while the view exists; `refresh` and `renderPending` return early when it is null,
     * so late calls after `onDestroyView` do nothing.
     */
    private var binding: FragmentWorkspaceBinding? = null
    /**
     * Kept so a new `refresh` can cancel an earlier load before it writes stale results.
     */
    private var loadJob: Job? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ui = FragmentWorkspaceBinding.bind(view)
        binding = ui
        ui.startQueue.setOnClickListener { host.startQueue() }
        ui.followupCard.setOnClickListener { host.selectTab(R.id.nav_followups) }
        ui.retry.setOnClickListener { refresh() }
        ui.pendingBar.setOnClickListener { pendingDialog() }
        refresh()
    }

    override fun onResume() {
        super.onResume()
        renderPending()
    }

    override fun onDestroyView() {
        // Cleared before the superclass call so no later refresh can reach views that are being
        // destroyed.
        binding = null
        super.onDestroyView()
    }

    override fun refresh() {
        val ui = binding ?: return
        renderPending()
        loadJob?.cancel()
        // Captured once, so the summary, leads, team totals and demo flag all come from the same
        // instance for this load.
        val data = sales
        loadJob = tasks.launch {
            ui.status.show(false)
            ui.retry.show(false)
            ui.teamCard.show(false)
            ui.queueStatus.text = "正在读取待拨客户…"
            // The loading text only appears when no preview rows exist, so a reload keeps the old
            // rows visible instead of blanking them.
            ui.queueStatus.show(ui.queuePreview.childCount == 0)
            try {
                val summary = data.summary(host.ownerParam())
                host.onInspectSummary(summary)
                ui.dayLabel.text = summary.today
                ui.outgoing.text = summary.outgoing.toString()
                ui.answered.text = summary.answered.toString()
                ui.effective.text = displayDuration(summary.effectiveDuration)
                ui.interested.text = summary.interested.toString()
                ui.wechatAdded.text = summary.wechatAdded.toString()
                ui.pendingCount.text = summary.pending.toString()
                ui.followupCounts.text = "已加微 ${summary.wechatAdded}  ·  " +
                    "待回访 ${summary.pending}  ·  已逾期 ${summary.overdue}"
                ui.startQueue.show(true)
                ui.teamCard.show(false)
                val leads = data.nextLeads(3, owner = host.ownerParam())
                renderQueue(ui, leads, data.demo, readOnly = false)
                // Team totals are only shown to admins viewing their own workspace.
                if (summary.role != "admin" || !host.ownerParam().isNullOrEmpty()) return@launch
                ui.teamCard.show(true)
                ui.teamCounts.text = "正在加载…"
                val team = data.team(summary.today)
                ui.teamCounts.text =
                    "外呼 ${team.outgoing}  ·  接通 ${team.answered}\n" +
                    "有效时长 ${displayDuration(team.effectiveDuration)}  ·  重点意向 ${team.interested}"
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                // Earlier preview rows are kept on failure; the message only replaces an empty
                // list.
                if (ui.queuePreview.childCount == 0) {
                    ui.queueStatus.text = "暂时无法读取待拨客户"
                }
                ui.status.text = if (error is HttpFailure && error.status == 404 &&
                    data.server == CallListRepo.LOCAL_TEST_URL) {
                    "本机测试后端尚未加载工作台接口，请重启后刷新。"
                } else {
                    uiError(error)
                }
                ui.status.show(true)
                ui.retry.show(true)
                // A 401 is also reported to the host, on top of the inline message.
                if (error is HttpFailure && error.status == 401) host.showError(error)
            }
        }
    }

    private fun renderQueue(
        ui: FragmentWorkspaceBinding,
        leads: List<Customer>,
        demo: Boolean,
        readOnly: Boolean
    ) {
        // Old rows are removed first, so repeated loads never stack duplicates.
        ui.queuePreview.removeAllViews()
        ui.queueStatus.text = if (readOnly) "目前没有待拨客户可预览" else "目前没有待拨客户"
        ui.queueStatus.show(leads.isEmpty())
        leads.forEach { customer ->
            val row = RowQueuePreviewBinding.inflate(layoutInflater, ui.queuePreview, false)
            row.customer.text = customer.displayName
            row.customer.setOnClickListener {
                // The whole preview's ids are passed in order, along with the tapped customer.
                host.detail(customer.id, leads.map { it.id })
            }
            row.dial.text = if (demo) "模拟拨号" else "拨号"
            row.dial.contentDescription = "${row.dial.text} ${customer.displayName}"
            row.dial.setOnClickListener { host.dial(customer) }
            // Dial buttons are hidden in read-only mode; `refresh` always passes false.
            row.dial.show(!readOnly)
            ui.queuePreview.addView(row.root)
        }
    }

    private fun displayDuration(value: Int): String {
        // Splits whole seconds into minutes and remainder, for example 125 becomes 2 minutes and 5
        // seconds.
        return "${value / 60}分${value % 60}秒"
    }

    private fun renderPending() {
        val ui = binding ?: return
        val drafts = sales.drafts()
        ui.pendingBar.text = "待补联系结果 · ${drafts.size} 通"
        ui.pendingBar.show(drafts.isNotEmpty())
    }

    private fun pendingDialog() {
        val drafts = sales.drafts()
        // If the drafts ran out after the bar was shown, the bar is redrawn, which hides it, and
        // no dialog opens.
        if (drafts.isEmpty()) { renderPending(); return }
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("待补联系结果")
            .setItems(drafts.map {
                "${it.customer.displayName} · ${displayTime(it.requestedAt)}"
            }.toTypedArray()) { _, index ->
                host.showFollowup(drafts[index].customer, drafts[index])
            }
            .setNegativeButton("关闭", null)
            .show()
    }
}
