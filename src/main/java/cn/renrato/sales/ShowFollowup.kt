/*
 * Opens the follow-up sheet for a customer once tag groups are loaded and the activity still shows
 * this data. Saving may queue the next dial, cancelling records an undialed call, and closing
 * clears the flag.
 */
package cn.renrato.sales

import kotlin.jvm.internal.Ref

private suspend fun showFollowup(
    data: SalesData,
    activity: MainActivity,
    customer: Customer,
    draft: Draft?,
    advanceAfterDismiss: Ref.BooleanRef,
) {
    // An empty list or any exception falls back to the default tag groups.
    val tagGroups = try {
        data.tagGroups().ifEmpty { TagGroup.defaults() }
    } catch (e: Exception) {
        TagGroup.defaults()
    }
    if (!activity.isCurrent(data) || activity.isDestroyed || activity.isFinishing) {
        activity.sheetOpen = false // the sheet is not shown, so clear the flag
        return
    }
    val wares = data.demo
    val districts = activity.state.customerDistricts
    FollowupSheet(activity, customer, draft, wares, districts, tagGroups, { edit, cont ->
        val dispatched = activity.saveResult(customer, draft?.id ?: "", edit)
        // The flag is set only when the save was dispatched and the user chose to continue. It is
        // read when the sheet closes.
        advanceAfterDismiss.element = dispatched && cont
        dispatched
    }) { d ->
        try {
            data.cancel(d)
            activity.refreshPage()
            activity.toast("已记录未拨出")
            true
        } catch (e: Exception) {
            activity.showError(e)
            false
        }
    }.show {
        activity.sheetOpen = false
        activity.refreshPage()
        // The current data is checked again because the page may have changed while the sheet was
        // open.
        if (advanceAfterDismiss.element && activity.isCurrent(data)) {
            activity.dialing.nextInQueue(customer.id)
        }
    }
}
