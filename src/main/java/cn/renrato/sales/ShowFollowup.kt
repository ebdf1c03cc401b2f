/*
 * Opens the follow-up sheet for a customer once tag groups are loaded and the activity still shows
 * this data, and returns once it closes. Saving with "next" sets advanceAfterDismiss, cancelling
 * records an undialed call, and closing clears the flag.
 */
package cn.renrato.sales

import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun showFollowup(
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
    suspendCancellableCoroutine { closed ->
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
        // The caller moves the queue on when advanceAfterDismiss is set and the data is current.
        closed.resume(Unit)
    }
    }
}
