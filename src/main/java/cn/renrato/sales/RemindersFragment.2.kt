/*
 * Shows a dialog for picking a customer's follow-up date from preset shortcuts or a custom date
 * picker, then hands the chosen date to save as text.
 */
package cn.renrato.sales

import android.content.Context
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.time.LocalDate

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
            else chooseDate(
                context,
                runCatching { LocalDate.parse(customer.followupOn) }.getOrDefault(salesDay()),
            ) { save(it.toString()) }
        }
        .setNegativeButton("取消", null).show()
}
