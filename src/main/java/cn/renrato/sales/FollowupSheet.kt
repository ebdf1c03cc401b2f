/*
 * A bottom-sheet dialog that records the outcome of a customer call. Chip rows for call status,
 * management status, WeChat status, grade, district, tag groups, note phrases and revisit dates
 * are built once and seeded from the customer's current values. Chip listeners write straight into
 * the status, date and selectedTags fields, while the single-choice rows are read back from their
 * ChipGroups only when the sheet is submitted. submit packs everything into a ResultEdit and
 * passes it to save, and the dialog closes only when save returns true. A blocking status is
 * confirmed first through confirmBlock.
 */
package cn.renrato.sales

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import cn.renrato.sales.databinding.SheetFollowupBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlin.jvm.internal.Ref

/**
 * Only the positive button invokes confirmed; the negative button has no listener and just
 * dismisses.
 */
fun Context.confirmBlock(status: String, confirmed: () -> Unit) {
    MaterialAlertDialogBuilder(this)
        .setTitle("确认标记「$status」")
        .setMessage("确认后，这个号码将停止分配和拨打，已有回访安排将清除。")
        .setNegativeButton("返回", null)
        .setPositiveButton("确认禁呼") { _, _ -> confirmed() }
        .show()
}

/**
 * save receives the edit and whether the next-in-queue button was used, and returns whether the
 * sheet may close; cancelCall returns whether cancelling the draft succeeded.
 */
class FollowupSheet(
    private val context: Context,
    private val customer: Customer,
    private val draft: Draft?,
    private val demo: Boolean,
    private val districts: List<String> = emptyList(),
    private val groups: List<TagGroup> = emptyList(),
    private val save: (ResultEdit, Boolean) -> Boolean,
    private val cancelCall: (Draft) -> Boolean
) {
    companion object {
        /**
         * Suspends until the sheet closes and returns whether the user saved with "next", so the
         * caller moves the dial queue on.
         */
        suspend fun show(activity: MainActivity, data: SalesData, customer: Customer, draft: Draft?): Boolean =
            Ref.BooleanRef().also { showFollowup(data, activity, customer, draft, it) }.element
    }

    private val ui = SheetFollowupBinding.inflate(LayoutInflater.from(context))
    private val dialog = BottomSheetDialog(context)
    /**
     * Empty means no call status is chosen yet, and submit refuses to save until a chip sets it.
     */
    private var status = ""
    /**
     * Null means the existing revisit date is kept; it is set by a shortcut or custom pick and
     * reset to null by the no-revisit choice.
     */
    private var date: String? = null

    // Starts from the customer's existing tags.
    private val selectedTags: MutableSet<String> = customer.tags.toMutableSet()

    fun show(onDismiss: () -> Unit) {
        ui.title.setText("标签与跟进")
        ui.customer.setText(if (demo) "${customer.displayName} · 演示通话" else customer.displayName)
        ui.next.show(true)
        // Next is enabled only when a draft exists and is in the queue; otherwise it is dimmed to
        // 0.45 alpha.
        ui.next.isEnabled = draft?.inQueue == true
        ui.next.alpha = if (draft?.inQueue == true) 1f else 0.45f
        // Cancelling the dial is offered only for a draft that has not started and only outside
        // demo calls.
        ui.cancelDial.show(draft != null && !draft.started && !demo)
        setupChoices()
        ui.district.setText(customer.district)
        ui.copyNumber.setOnClickListener { context.copyCustomerNumber(customer.phone) }
        ui.save.setOnClickListener { submit(false) }
        ui.next.setOnClickListener { submit(true) }
        ui.cancelDial.setOnClickListener {
            // takeIf runs cancelCall with the draft and dismisses only when it returns true; with
            // no draft nothing happens.
            draft?.takeIf(cancelCall)?.let { dialog.dismiss() }
        }
        dialog.setOnDismissListener { onDismiss() }
        dialog.setContentView(ui.root)

        // Once shown, the sheet is forced to full height and expanded. skipCollapsed stops a drag
        // from settling at a peek state, and isFitToContents false lets the 16dp expandedOffset
        // apply.
        dialog.setOnShowListener {
            dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
                ?.apply {
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                    BottomSheetBehavior.from(this).apply {
                        isFitToContents = false
                        skipCollapsed = true
                        expandedOffset = context.dp(16)
                        state = BottomSheetBehavior.STATE_EXPANDED
                    }
                }

            ui.root.layoutParams = ui.root.layoutParams.apply {
                height = ViewGroup.LayoutParams.MATCH_PARENT
            }
            // Height 0 with weight 1 makes the scroll body take only the space left in the root
            // LinearLayout, so the rows around it stay on screen; the cast requires that parent
            // type.
            ui.bodyScroll.layoutParams = (ui.bodyScroll.layoutParams as LinearLayout.LayoutParams)
                .apply {
                    height = 0
                    weight = 1f
                }
            ui.root.requestLayout()
        }

        dialog.show()
    }

    private fun setupChoices() {
        // A status is preselected only when resolvedStatus is one of callStatuses other than 未拨,
        // which is no call result; otherwise it stays empty and the user must pick one.
        val currentStatus = customer.resolvedStatus.takeIf { it in callStatuses && it != "未拨" }.orEmpty()
        callStatuses.forEach { label ->
            val chip = context.choice(label)
            ui.outcomes.addView(chip)
            if (label == currentStatus && currentStatus.isNotBlank()) {
                chip.isChecked = true
                status = label
            }
            // The date row is refreshed here because blocked statuses disable it.
            chip.setOnClickListener {
                status = label
                ui.error.show(false)
                updateDateLabel()
            }
        }

        // Management status: 无效禁呼 is shown as danger, the rest use the management color.
        manageStatuses.forEach { label ->
            val tone = if (label == "无效禁呼") TagKind.DANGER else TagKind.MANAGE
            val chip = context.choice(label, hint = tone).apply {
                isChecked = label == customer.manageStatus
            }
            ui.manageStatus.addView(chip)
        }

        wechatStatuses.forEach { label ->
            val chip = context.choice(
                label = label,
                hint = when (label) {
                    "已加微信" -> TagKind.WECHAT_OK
                    "微信待通过" -> TagKind.WECHAT_WAIT
                    else -> TagKind.CALL_OTHER
                }
            ).apply {
                isChecked = label == customer.resolvedWechat
            }
            ui.wechatStatus.addView(chip)
        }

        grades.forEach { label ->
            context.choice(label, hint = TagKind.GRADE).apply {
                contentDescription = "$label 级意向"
                chipMinHeight = context.dp(30).toFloat()
                chipStartPadding = context.dp(4).toFloat()
                chipEndPadding = context.dp(4).toFloat()
                isChecked = label == customer.grade
                ui.grades.addView(this)
            }
        }

        (listOf(customer.district).filter { it.isNotBlank() } + districts).distinct().forEach { label ->
            ui.districts.addView(context.choice(label, hint = TagKind.DISTRICT).apply {
                isChecked = label == customer.district
                setOnClickListener { ui.district.setText(label) }
            })
        }

        // Config-driven tag groups, multi-select, max 6.
        setupTagGroups()

        listOf("已介绍服务", "需要再沟通", "方便时联系", "已约时间").forEach { phrase ->
            ui.notes.addView(context.choice(phrase).apply {
                isCheckable = false
                setOnClickListener {
                    // The phrase is appended with "；" unless it is already one of the segments.
                    // Note "x" gives "x；已约时间", and a second click adds nothing. On an empty note
                    // the filter leaves just the phrase.
                    val firstLine = ui.note.text.toString().trim()
                    val parts = firstLine.split("；")
                    if (phrase !in parts) {
                        ui.note.setText(listOf(firstLine, phrase).filter { it.isNotBlank() }.joinToString("；"))
                    }
                    ui.note.setSelection(ui.note.length())
                }
            })
        }

        shortcutDates().forEach { (label, value) ->
            ui.dates.addView(context.choice(label, hint = TagKind.GRADE).apply {
                setOnClickListener {
                    date = value.toString()
                    updateDateLabel()
                }
            })
        }
        ui.dates.addView(context.choice("自定义", hint = TagKind.GRADE).apply {
            setOnClickListener {
                // Picking a date sets it; choosing no revisit resets it to null and unchecks every
                // date chip.
                context.chooseDate(save = {
                    date = it.toString()
                    updateDateLabel()
                }, cancel = {
                    date = null
                    ui.dates.clearCheck()
                    updateDateLabel()
                })
            }
        })
        updateDateLabel()
    }

    private fun setupTagGroups() {
        // Submit uses the same defaults fallback, so saved tags follow the same group order.
        val effective = groups.ifEmpty { TagGroup.defaults() }
        ui.tagGroups.removeAllViews()
        effective.forEach { group ->
            ui.tagGroups.addView(TextView(context).apply {
                text = group.name
                setTextColor(context.color(R.color.muted))
                textSize = 13f
                setPadding(0, context.dp(4), 0, context.dp(2))
            })
            val rowGroup = ChipGroup(context).apply {
                chipSpacingHorizontal = context.dp(6)
                chipSpacingVertical = context.dp(4)
            }
            group.options.forEach { option ->
                val chip = context.choice(option, hint = TagKind.BIZ).apply {
                    isChecked = option in selectedTags
                    setOnClickListener {
                        // Max 6 selections — uncheck if over limit
                        if (isChecked) {
                            // The cap counts everything in selectedTags, including customer tags
                            // that belong to no group. A seventh new option is unchecked again and
                            // not added.
                            if (selectedTags.size >= 6 && option !in selectedTags) {
                                isChecked = false
                                return@setOnClickListener
                            }
                            selectedTags += option
                        } else {
                            selectedTags -= option
                        }
                    }
                }
                rowGroup.addView(chip)
            }
            ui.tagGroups.addView(rowGroup)
        }
    }

    private fun updateDateLabel() {
        // While the status is blocked, the date chips are disabled and the label says the revisit
        // plan will be cleared.
        val disabled = status in blockedCallStatuses
        ui.dates.children.forEach { it.isEnabled = !disabled }
        ui.dateText.setText(
            if (disabled) "禁呼将清除回访安排"
            else date?.let { "回访日期 · $it" } ?: "不改原回访日期"
        )
    }

    /**
     * Returns the checked chip's text, or null when nothing is checked.
     */
    private fun ChipGroup.selected(): String? =
        findViewById<Chip>(checkedChipId)?.text?.toString()

    private fun submit(next: Boolean) {
        if (status.isBlank()) {
            ui.error.setText("请选择一项电话状态")
            ui.error.show(true)
            return
        }
        // The date becomes "" for blocked statuses and stays null when untouched. Tags are rebuilt
        // in group option order, so selected tags that belong to no group are dropped.
        val edit = ResultEdit(
            status,
            ui.note.text.toString().trim(),
            if (status in blockedCallStatuses) "" else date,
            ui.grades.selected(),
            null,
            null,
            ui.district.text?.toString()?.trim().orEmpty(),
            ui.wechatStatus.selected(),
            ui.manageStatus.selected().orEmpty(),
            (groups.ifEmpty { TagGroup.defaults() }).flatMap { it.options }
                .filter { it in selectedTags }.distinct()
        )
        // A failed save leaves the sheet open with its input intact.
        val saveAndFinish = {
            if (save(edit, next)) dialog.dismiss()
            Unit
        }
        // Blocked statuses go through confirmBlock with saveAndFinish as the action to run on
        // confirmation.
        if (status in blockedCallStatuses) {
            context.confirmBlock(status, saveAndFinish)
        } else {
            saveAndFinish()
        }
    }
}
