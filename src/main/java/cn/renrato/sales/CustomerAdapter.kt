/*
 * Shows section headers, customer cards and a footer in one RecyclerView, picking a holder by row
 * kind. Each submitted list is diffed through Diff. onCreateViewHolder and onBindViewHolder then
 * rely on the same 0/1/2 codes from getItemViewType. Card buttons call the constructor callbacks.
 * readOnly hides every button, and demo only changes the dial label.
 */
package cn.renrato.sales

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import cn.renrato.sales.databinding.RowCustomerBinding
import cn.renrato.sales.databinding.RowListFooterBinding
import cn.renrato.sales.databinding.RowSectionBinding

class CustomerAdapter(
    private val demo: Boolean,
    private val open: (Customer) -> Unit,
    private val dial: (Customer) -> Unit,
    private val change: (Customer) -> Unit = {},
    private val done: (Customer) -> Unit = {},
    private val claim: (Customer) -> Unit = {},
    private val readOnly: Boolean = false,
) : ListAdapter<CustomerRow, RecyclerView.ViewHolder>(Diff) {

    // 按 section、客户卡片、页脚三类条目决定视图类型
    override fun getItemViewType(position: Int) = when (getItem(position)) {
        is CustomerRow.Section -> 0
        is CustomerRow.Lead -> 1
        is CustomerRow.Footer -> 2
    }

    // Code 1 falls to the else branch, so any code other than 0 or 2 builds a customer card.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            0 -> SectionHolder(RowSectionBinding.inflate(inflater, parent, false))
            2 -> FooterHolder(RowListFooterBinding.inflate(inflater, parent, false))
            else -> CustomerHolder(RowCustomerBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts hold only because the holder was created from this position's own type code.
        when (val item = getItem(position)) {
            is CustomerRow.Section -> (holder as SectionHolder).bind(item)
            is CustomerRow.Lead -> (holder as CustomerHolder).bind(item)
            is CustomerRow.Footer -> (holder as FooterHolder).bind(item)
        }
    }

    private inner class CustomerHolder(private val ui: RowCustomerBinding) : RecyclerView.ViewHolder(ui.root) {
        fun bind(row: CustomerRow.Lead) {
            val c = row.customer
            ui.name.text = c.displayName

            // Reminder rows show the trimmed note. If the note is blank they show "计划回访" plus the
            // follow-up date, or nothing when that date is blank too.
            val subtitle = if (row.isReminder) {
                c.note.trim().ifBlank { c.followupOn.takeIf { it.isNotBlank() }?.let { "计划回访 $it" } ?: "" }
            } else {
                // Other rows join the subtitle and last-contact label with " · ", dropping blank
                // or null parts, so a lone part has no separator.
                listOfNotNull(
                    c.displaySubtitle.ifBlank { null },
                    lastContactLabel(c.lastFollowupAt),
                ).joinToString(" · ")
            }
            ui.subtitle.text = subtitle
            ui.subtitle.show(subtitle.isNotBlank())

            // Holders are reused, so tags left by the previously bound customer are removed first.
            ui.tags.removeAllViews()
            if (row.isReminder) reminderCountdown(c.followupOn)?.let { (text, kind) ->
                ui.tags.addMiniTag(text, colors = countdownColors(kind))
            }
            ui.tags.addCustomerTags(c)
            ui.tagScroll.show(ui.tags.childCount > 0)

            // Public-pool customers cannot be opened: the listener is cleared and the root made
            // non-clickable.
            val public = c.poolStatus == "public"
            val tap = View.OnClickListener { open(c) }
            ui.root.setOnClickListener(if (public) null else tap)
            ui.root.isClickable = !public

            // 一键认领仅当「允许认领」时显示；未开权限则公共池客户不显示认领按钮
            val action = if (public) "一键认领" else if (demo) "模拟拨号" else "拨号"
            ui.dial.text = action
            ui.dial.contentDescription = "$action ${c.displayName}"
            // readOnly hides the button outright. Otherwise a public customer needs row.canClaim
            // and a private one must not be forbidden. For example, with readOnly false, public
            // and canClaim false, the button is hidden.
            val showAction = !readOnly && if (public) row.canClaim else !c.forbidden
            ui.dial.show(showAction)
            // The listener checks public again, so the same button either claims or dials.
            ui.dial.setOnClickListener { if (public) claim(c) else dial(c) }

            // The listeners are set on every bind because a reused holder would otherwise keep the
            // previous customer.
            val showReminderActions = row.isReminder && !readOnly
            ui.reminderActions.show(showReminderActions)
            ui.change.show(showReminderActions)
            ui.change.setOnClickListener { change(c) }
            ui.done.show(showReminderActions)
            ui.done.setOnClickListener { done(c) }
        }
    }

    // Items match by customer id, by section text, or by both being footers. Rows of different
    // kinds never match.
    private object Diff : DiffUtil.ItemCallback<CustomerRow>() {
        override fun areItemsTheSame(oldItem: CustomerRow, newItem: CustomerRow): Boolean {
            return when {
                oldItem is CustomerRow.Lead && newItem is CustomerRow.Lead -> oldItem.customer.id == newItem.customer.id
                oldItem is CustomerRow.Section && newItem is CustomerRow.Section -> oldItem.text == newItem.text
                // Any two footers count as one item, so only their contents decide a rebind.
                oldItem is CustomerRow.Footer && newItem is CustomerRow.Footer -> true
                else -> false
            }
        }

        /**
         * Contents compare with equals, so any differing field triggers a rebind.
         */
        override fun areContentsTheSame(oldItem: CustomerRow, newItem: CustomerRow): Boolean = oldItem == newItem
    }

    private class SectionHolder(private val ui: RowSectionBinding) : RecyclerView.ViewHolder(ui.root) {
        fun bind(row: CustomerRow.Section) {
            ui.root.text = row.text
            // Overdue sections use the overdue color and all others use navy.
            ui.root.setTextColor(ui.root.context.color(if (row.overdue) R.color.overdue else R.color.navy))
        }
    }

    private class FooterHolder(private val ui: RowListFooterBinding) : RecyclerView.ViewHolder(ui.root) {
        fun bind(row: CustomerRow.Footer) {
            ui.footer.text = row.text
        }
    }
}

/**
 * The status, grade, WeChat, manage status, stage and district tags of a customer card, also shown
 * in the detail page's header.
 */
fun LinearLayout.addCustomerTags(c: Customer) {
    addMiniTag(c.badge, hint = tagKind(c.badge))
    if (c.grade.isNotBlank()) addMiniTag("${c.grade}级", hint = TagKind.GRADE)
    // 只展示“已加微信”“微信待通过”两种微信状态
    val wechat = c.resolvedWechat
    if (wechat in listOf("已加微信", "微信待通过")) addMiniTag(
        wechat,
        hint = if (wechat == "已加微信") TagKind.WECHAT_OK else TagKind.WECHAT_WAIT,
    )
    if (c.manageStatus.isNotBlank()) addMiniTag(
        c.manageStatus,
        hint = if (c.manageStatus == "无效禁呼") TagKind.DANGER else TagKind.MANAGE,
    )
    if (c.stage.isNotBlank()) addMiniTag(c.stage, hint = TagKind.STAGE)
    if (c.district.isNotBlank()) addMiniTag(c.district, hint = TagKind.DISTRICT)
}
