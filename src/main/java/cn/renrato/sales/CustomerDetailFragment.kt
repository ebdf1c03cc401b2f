/*
 * Shows one customer: name, contact line and the same mini tags as the list cards, a stage bar,
 * and three tabbed panes for the facts and profile, the follow-up history (with outcome filter
 * chips) and the call recordings, which play through one RecordingPlayer. The customer id lives in
 * the fragment arguments, so MainActivity can read currentId before the page is attached and
 * showCustomer can switch an open page to another customer. refresh reloads sales.detail for that
 * id; MainActivity.refreshPage reaches it after a saved result or a closed follow-up sheet, and
 * the edit dialogs call it after sales.edit. Dial, follow-up, reminder and block go through
 * MainActivity; edits and release go to sales directly. A forbidden customer shows invalidHint
 * instead of its dial and write actions.
 */
package cn.renrato.sales

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import cn.renrato.sales.databinding.DialogEditCustomerBinding
import cn.renrato.sales.databinding.DialogEditProfileBinding
import cn.renrato.sales.databinding.FragmentCustomerDetailBinding
import cn.renrato.sales.databinding.RowHistoryBinding
import cn.renrato.sales.databinding.RowRecordingBinding
import cn.renrato.sales.databinding.SheetDetailMoreBinding
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputEditText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class CustomerDetailFragment : SalesFragment(R.layout.fragment_customer_detail) {
    /**
     * Set only while the view exists, so refresh does nothing before onViewCreated or after
     * onDestroyView.
     */
    private var binding: FragmentCustomerDetailBinding? = null
    private var player: RecordingPlayer? = null
    private var loadJob: Job? = null
    /**
     * The detail on screen. Its id differs from currentId while another customer is loading, and
     * the page body stays hidden until that one arrives.
     */
    private var shown: CustomerDetail? = null

    companion object {
        /**
         * ids is the sequence the page was opened from; it travels in the arguments with the id,
         * while the toolbar's previous/next buttons read MainActivity's own copy.
         */
        fun forCustomer(id: String, ids: List<String>) = CustomerDetailFragment().apply {
            arguments = Bundle().apply {
                putString("id", id)
                putStringArrayList("ids", ArrayList(ids))
            }
        }
    }

    fun currentId(): String = requireArguments().getString("id", "")

    /**
     * Switches this open page to another customer without a new fragment transaction.
     */
    fun showCustomer(id: String, ids: List<String>) {
        requireArguments().putString("id", id)
        requireArguments().putStringArrayList("ids", ArrayList(ids))
        refresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ui = FragmentCustomerDetailBinding.bind(view)
        binding = ui
        player = RecordingPlayer(requireContext())
        // Tab positions match the pane order in showPane.
        listOf("客户资料", "跟进记录", "通话录音").forEach { ui.tabs.addTab(ui.tabs.newTab().setText(it)) }
        ui.tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = showPane(ui, tab.position)
            override fun onTabUnselected(tab: TabLayout.Tab) = Unit
            override fun onTabReselected(tab: TabLayout.Tab) = Unit
        })
        showPane(ui, 0)
        ui.retry.setOnClickListener { refresh() }
        refresh()
    }

    override fun onPause() {
        // Leaving the app, for example to place a call, stops the audio.
        player?.pause()
        super.onPause()
    }

    override fun onDestroyView() {
        player?.close()
        player = null
        binding = null
        super.onDestroyView()
    }

    override fun refresh() {
        val ui = binding ?: return
        // Cancelling the previous load means only the newest one fills the page, so a slower load
        // of the customer stepped away from cannot overwrite it.
        loadJob?.cancel()
        val data = sales
        val id = currentId()
        // The page is attached now, so the toolbar's previous/next buttons can follow it.
        host.syncDetailSwitcher(id)
        loadJob = tasks.launch {
            // A reload of the customer on screen keeps the page visible; another customer's page
            // shows only the loading text until it arrives.
            val same = shown?.customer?.id == id
            ui.body.show(same)
            ui.status.text = "正在加载客户…"; ui.status.show(!same); ui.retry.show(false)
            try {
                render(ui, data.detail(id))
                ui.body.show(true); ui.status.show(false)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                ui.status.text = uiError(error); ui.status.show(true); ui.retry.show(true)
                if (error is HttpFailure && error.status == 401) host.showError(error)
            }
        }
    }

    private fun showPane(ui: FragmentCustomerDetailBinding, position: Int) {
        ui.factsPane.show(position == 0)
        ui.timelinePane.show(position == 1)
        ui.visitPane.show(position == 2)
        ui.paneScroll.scrollTo(0, 0)
    }

    private fun render(ui: FragmentCustomerDetailBinding, detail: CustomerDetail) {
        shown = detail
        val c = detail.customer
        val context = requireContext()
        ui.name.text = c.displayName
        // The contact person is left out when the title already is that name.
        ui.contactLine.text = listOf(c.name.trim().takeIf { it != c.displayName }.orEmpty(), maskedPhoneTail(c.phone))
            .filter { it.isNotBlank() }.joinToString(" · ")

        // The same tags as a reminder card in CustomerAdapter.
        ui.headerTags.removeAllViews()
        reminderCountdown(c.followupOn)?.let { (text, kind) ->
            ui.headerTags.addMiniTag(text, colors = countdownColors(kind))
        }
        ui.headerTags.addCustomerTags(c)

        // "无效" ends a lead rather than advancing it, so the track runs over the other stages and
        // an invalid lead shows an empty track under its red stage badge.
        val steps = stages - "无效"
        val reached = steps.indexOf(c.stage)
        ui.stageName.badge(c.stage)
        val next = steps.getOrNull(reached + 1)?.takeIf { reached >= 0 }
        ui.stageArrow.text = next?.let { "→ $it" }
        ui.stageArrow.show(next != null)
        ui.stageTrack.removeAllViews()
        steps.indices.forEach { index ->
            ui.stageTrack.addView(View(context).apply {
                background = GradientDrawable().apply {
                    cornerRadius = context.dp(2).toFloat()
                    setColor(context.color(if (index <= reached) R.color.progress_done else R.color.progress_todo))
                }
            }, LinearLayout.LayoutParams(0, context.dp(4), 1f).apply { marginEnd = context.dp(3) })
        }
        ui.stageBar.contentDescription = "进展：${c.stage}"

        ui.invalidHint.text = "该号码已禁呼，不再拨打"
        ui.invalidHint.show(c.forbidden)
        ui.dial.text = if (sales.demo) "模拟拨号" else "拨号"
        ui.dial.show(!c.forbidden)
        ui.writeActions.show(!c.forbidden)
        ui.infoEdit.show(!c.forbidden)
        ui.profileEditHint.show(!c.forbidden)
        ui.dial.setOnClickListener { host.dial(c) }
        ui.followup.setOnClickListener { host.showFollowup(c, sales.drafts().firstOrNull { it.customer.id == c.id }) }
        ui.remind.setOnClickListener {
            chooseReminderDate(c, requireContext()) { value -> host.saveResult(c, edit = ResultEdit(date = value)) }
        }
        ui.infoEdit.setOnClickListener { editInfo(c) }
        ui.profileEditHint.setOnClickListener { editProfile(c) }
        ui.more.setOnClickListener { showMore(c) }

        // Blank facts are left out.
        ui.facts.removeAllViews()
        listOf(
            "联系人" to c.name, "行业" to c.industry, "区县" to c.district, "地址" to c.address,
            "来源" to c.source, "导入批次" to c.batchLabel, "微信号" to c.wechatId,
            "标签" to c.tags.joinToString("、"), "回访日期" to c.followupOn,
            "最近联系" to lastContactLabel(c.lastFollowupAt), "备注" to c.note,
        ).filter { it.second.isNotBlank() }.forEach { (label, value) ->
            ui.facts.addView(line("$label　$value", R.style.Text_Yunke_Body))
        }
        profile(ui.assetLabel, ui.assetValue, "资产情况", c.assetProfile, ASSET_HINT)
        profile(ui.businessLabel, ui.businessValue, "经营情况", c.businessProfile, BUSINESS_HINT)
        profile(ui.demandLabel, ui.demandValue, "需求情况", c.demandProfile, DEMAND_HINT)
        val noProfile = listOf(c.assetProfile, c.businessProfile, c.demandProfile).all { it.isBlank() }
        ui.profileEditHint.text = if (noProfile) "补充客户画像" else "编辑画像"

        renderTimeline(ui, detail.history)

        // Closing first resets and releases a playing row before the rows are replaced.
        val audio = player ?: return
        audio.close()
        ui.visits.removeAllViews()
        if (detail.recordings.isEmpty()) ui.visits.addView(line("暂无通话录音", R.style.Text_Yunke_Muted))
        detail.recordings.forEach { recording ->
            val row = RowRecordingBinding.inflate(layoutInflater, ui.visits, false)
            audio.install(row, recording)
            ui.visits.addView(row.root)
        }
    }

    /**
     * One chip per distinct outcome after 全部. The history comes newest first from detail,
     * unsynced entries included, and keeps that order under any filter.
     */
    private fun renderTimeline(ui: FragmentCustomerDetailBinding, history: List<History>) {
        val group = ui.timelineFilterGroup
        // The listener is removed during the rebuild, so checking 全部 does not fire it.
        group.setOnCheckedStateChangeListener(null)
        group.removeAllViews()
        (listOf("全部") + history.map { it.outcome }.filter { it.isNotBlank() }.distinct()).forEach {
            group.addView(requireContext().filterChip(it).apply { isChecked = it == "全部" })
        }
        ui.timelineFilters.show(history.isNotEmpty())
        group.setOnCheckedStateChangeListener { _, _ ->
            // Unchecking every chip shows the whole history again.
            val picked = group.findViewById<Chip>(group.checkedChipId)?.text?.toString() ?: "全部"
            fillTimeline(ui, history.filter { picked == "全部" || it.outcome == picked })
        }
        fillTimeline(ui, history)
    }

    private fun fillTimeline(ui: FragmentCustomerDetailBinding, history: List<History>) {
        ui.timeline.removeAllViews()
        if (history.isEmpty()) ui.timeline.addView(line("暂无跟进记录", R.style.Text_Yunke_Muted))
        history.forEach { item ->
            val row = RowHistoryBinding.inflate(layoutInflater, ui.timeline, false)
            // A reminder-only entry has no outcome and shows just its date.
            row.entry.text = listOf(item.outcome, item.note, item.due.takeIf { it.isNotBlank() }?.let { "回访 $it" }.orEmpty())
                .filter { it.isNotBlank() }.joinToString(" · ")
            row.time.text = displayTime(item.timestamp)
            ui.timeline.addView(row.root)
        }
    }

    private fun line(text: String, style: Int) = TextView(requireContext()).apply {
        this.text = text
        setTextAppearance(style)
        setPadding(0, context.dp(3), 0, context.dp(3))
    }

    /**
     * A blank profile field shows its hint in the muted colour instead of a value.
     */
    private fun profile(label: TextView, value: TextView, title: String, text: String, hint: String) {
        label.text = title
        value.text = text.ifBlank { hint }
        value.setTextColor(requireContext().color(if (text.isBlank()) R.color.muted else R.color.ink))
    }

    private fun fillProfile(asset: TextInputEditText, business: TextInputEditText, demand: TextInputEditText, c: Customer) {
        asset.setText(c.assetProfile)
        business.setText(c.businessProfile)
        demand.setText(c.demandProfile)
    }

    private fun editInfo(c: Customer) {
        val form = DialogEditCustomerBinding.inflate(layoutInflater)
        form.name.setText(c.name)
        form.company.setText(c.company)
        form.address.setText(c.address)
        form.industry.setText(c.industry)
        form.district.setText(c.district)
        form.note.setText(c.note)
        form.wechatId.setText(c.wechatId)
        form.tags.setText(c.tags.joinToString("，"))
        fillProfile(form.assetProfile, form.businessProfile, form.demandProfile, c)
        form.grade.choose("评级", listOf("") + grades, c.grade)
        form.stage.choose("进展", stages, c.stage)
        form.manageStatus.choose("状态", listOf("") + manageStatuses, c.manageStatus)
        // WeChat chips use the same kinds as the follow-up sheet.
        wechatStatuses.forEach { label ->
            form.wechatStatus.addView(requireContext().choice(label, hint = when (label) {
                "已加微信" -> TagKind.WECHAT_OK
                "微信待通过" -> TagKind.WECHAT_WAIT
                else -> TagKind.CALL_OTHER
            }).apply { isChecked = label == c.resolvedWechat })
        }
        edit("编辑客户信息", form.root, form.error, "请填写企业名称或联系人", c, { it.company.isBlank() && it.name.isBlank() }) {
            val wechat = form.wechatStatus.findViewById<Chip>(form.wechatStatus.checkedChipId)?.text?.toString() ?: c.resolvedWechat
            c.copy(
                name = form.name.text.toString().trim(),
                company = form.company.text.toString().trim(),
                address = form.address.text.toString().trim(),
                industry = form.industry.text.toString().trim(),
                district = form.district.text.toString().trim(),
                note = form.note.text.toString().trim(),
                wechatId = form.wechatId.text.toString().trim(),
                wechatStatus = wechat,
                wechatAdded = wechat == "已加微信",
                // Tags may be separated by commas, 、 or spaces.
                tags = form.tags.text.toString().split(Regex("[,，、\\s]+")).filter { it.isNotBlank() }.distinct(),
                grade = form.grade.tag as String,
                stage = form.stage.tag as String,
                manageStatus = form.manageStatus.tag as String,
                assetProfile = form.assetProfile.text.toString().trim(),
                businessProfile = form.businessProfile.text.toString().trim(),
                demandProfile = form.demandProfile.text.toString().trim(),
            )
        }
    }

    private fun editProfile(c: Customer) {
        val form = DialogEditProfileBinding.inflate(layoutInflater)
        fillProfile(form.assetProfile, form.businessProfile, form.demandProfile, c)
        edit("客户画像", form.root, form.error, "请至少填写一项客户画像", c, {
            listOf(it.assetProfile, it.businessProfile, it.demandProfile).all(String::isBlank)
        }) {
            c.copy(
                assetProfile = form.assetProfile.text.toString().trim(),
                businessProfile = form.businessProfile.text.toString().trim(),
                demandProfile = form.demandProfile.text.toString().trim(),
            )
        }
    }

    /**
     * Keeps the picked value in the button's tag, which starts as current; a blank option shows
     * as 未设置.
     */
    private fun MaterialButton.choose(title: String, options: List<String>, current: String) {
        val pick = { value: String -> tag = value; text = "$title：${value.ifBlank { "未设置" }} ▾" }
        pick(current)
        setOnClickListener {
            MaterialAlertDialogBuilder(context)
                .setTitle(title)
                .setItems(options.map { it.ifBlank { "未设置" } }.toTypedArray()) { _, which -> pick(options[which]) }
                .setNegativeButton("取消", null)
                .show()
        }
    }

    /**
     * Saves changed against original through sales.edit, which sends only what changed. A customer
     * that fails missing shows message in the form's error text and is not saved.
     */
    private fun edit(
        title: String,
        form: View,
        errorText: TextView,
        message: String,
        original: Customer,
        missing: (Customer) -> Boolean,
        changed: () -> Customer,
    ) {
        val data = sales
        val dialog = MaterialAlertDialogBuilder(requireContext())
            .setTitle(title)
            .setView(form)
            .setNegativeButton("取消", null)
            .setPositiveButton("保存", null)
            .create()
        // The save listener is attached after show, so a failed check leaves the dialog open
        // instead of closing it.
        dialog.setOnShowListener {
            val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            button.setOnClickListener {
                val customer = changed()
                if (missing(customer)) {
                    errorText.text = message
                    errorText.show(true)
                    return@setOnClickListener
                }
                // Disabled while saving so repeated taps do not send the edit twice.
                button.isEnabled = false
                tasks.launch {
                    try {
                        data.edit(customer, original)
                        dialog.dismiss()
                        refresh()
                    } catch (error: CancellationException) {
                        throw error
                    } catch (error: Exception) {
                        errorText.text = uiError(error)
                        errorText.show(true)
                    } finally {
                        button.isEnabled = true
                    }
                }
            }
        }
        dialog.show()
    }

    /**
     * Block and release are offered only for a customer that is not forbidden yet.
     */
    private fun showMore(c: Customer) {
        val sheet = SheetDetailMoreBinding.inflate(layoutInflater)
        val dialog = BottomSheetDialog(requireContext())
        dialog.setContentView(sheet.root)
        sheet.copyNumber.setOnClickListener {
            dialog.dismiss()
            requireContext().copyCustomerNumber(c.phone)
        }
        sheet.block.show(!c.forbidden)
        sheet.block.setOnClickListener {
            dialog.dismiss()
            // Saved like a blocked result from the follow-up sheet, which clears the revisit date.
            requireContext().confirmBlock("明确勿扰") {
                host.saveResult(c, edit = ResultEdit("明确勿扰", date = ""))
            }
        }
        sheet.release.show(!c.forbidden)
        sheet.release.setOnClickListener {
            dialog.dismiss()
            release(c)
        }
        dialog.show()
    }

    private fun release(c: Customer) {
        val data = sales
        tasks.launch {
            try {
                data.release(c.id)
                host.toast("已释放到公海")
                host.selectTab(R.id.nav_customers)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                host.showError(error)
            }
        }
    }
}
