/*
 * Asks the user to confirm a blocking status before the given callback runs.
 */
package cn.renrato.sales

import android.content.Context

import com.google.android.material.dialog.MaterialAlertDialogBuilder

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
