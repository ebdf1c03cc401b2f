/*
 * Runs the manual calling queue: launchQueue fetches the next lead and either asks for
 * confirmation or dials it directly, and dial records a draft and opens the system dialer, or in
 * demo mode shows the follow-up at once. When the user comes back, offerReturnedCall searches for
 * the draft to prompt. The busy flag lets only one lookup or dial run at a time, justLaunched ties
 * the return prompt to the last dialed draft, and prompted stops repeat prompts. After every
 * suspension the code checks host.isCurrent(s), so results for a replaced sales object are
 * dropped.
 */
package cn.renrato.sales

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Manual calling queue: the leads are called one after another, and a follow-up
// is offered when the user comes back from the dialer.
class DialFlow(private val host: MainActivity) {
    /**
     * Kept so that pause or a newer return check can cancel the running one.
     */
    private var returnCheck: Job? = null
    // one return-from-dialer prompt per draft
    private val prompted = mutableSetOf<String>()
    // set while a queue lookup or a dial request is running, so a second one is not started
    private var busy = false
    // only this draft's call may be prompted on return
    private var justLaunched: String? = null

    /**
     * Cancels a pending return check, so no follow-up prompt appears while the screen is away.
     */
    fun pause() {
        returnCheck?.cancel()
    }

    // start the day's call list
    fun beginQueue() {
        if (busy) return
        val s = host.sales
        // resume the call already in progress rather than moving on to the next lead
        s.drafts().firstOrNull()?.let {
            host.showFollowup(it.customer, it.copy(inQueue = true))
            return
        }
        launchQueue(confirm = true)
    }

    /**
     * Skips confirmation and passes the id just handled, so the same lead is not returned again.
     */
    fun nextInQueue(exclude: String) = launchQueue(confirm = false, exclude)

    private fun launchQueue(confirm: Boolean, exclude: String = "") {
        if (busy) return
        busy = true
        val s = host.sales
        host.tasks.launch {
            // dialed only after busy is cleared, since dial() refuses while busy
            var toDial: Customer? = null
            try {
                val next = s.nextLeads(1, exclude).firstOrNull()
                // The lookup suspended, so a result for a sales object that has since been
                // replaced is dropped.
                if (!host.isCurrent(s)) return@launch
                if (next == null) {
                    host.toast("当前没有待拨客户"); return@launch
                }
                if (!confirm) {
                    toDial = next
                } else {
                    MaterialAlertDialogBuilder(host)
                        .setTitle("今日待拨队列")
                        .setMessage("下一位 · ${next.displayName}")
                        .setNegativeButton("取消", null)
                        .setPositiveButton(if (s.demo) "模拟拨号" else "拨打第一位") { _, _ ->
                            dial(next, inQueue = true)
                        }
                        .show()
                }
            } catch (e: Exception) {
                if (host.isCurrent(s)) host.showError(e)
            } finally {
                busy = false
            }
            toDial?.let { if (host.isCurrent(s)) dial(it, inQueue = true) }
        }
    }

    fun dial(customer: Customer, inQueue: Boolean) {
        if (busy) return
        busy = true
        val s = host.sales
        host.tasks.launch {
            try {
                val d = s.dial(customer, inQueue = inQueue)
                if (!host.isCurrent(s)) return@launch
                if (s.demo) {
                    host.showFollowup(d.customer, d)
                } else {
                    // Set before the dialer opens, so the return check only considers this draft.
                    justLaunched = d.id
                    try {
                        host.startActivity(Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", d.customer.phone, null)))
                    } catch (e: ActivityNotFoundException) {
                        // With no dialer the draft is cancelled, so it does not stay pending and
                        // later trigger a prompt.
                        justLaunched = null; s.cancel(d); host.toast("设备没有可用的拨号应用")
                    }
                }
            } catch (e: Exception) {
                if (host.isCurrent(s)) host.showError(e)
            } finally {
                busy = false
            }
        }
    }

    fun offerReturnedCall(s: OnlineSales) {
        returnCheck?.cancel()
        returnCheck = host.tasks.launch {
            // The delays add up to checks at about 0.4 s, 2.0 s and 4.6 s, which gives the call
            // log time to record the call.
            for (delayMs in listOf(400L, 1600L, 2600L)) {
                delay(delayMs)
                if (!host.isCurrent(s)) break
                val live = s.drafts().filter {
                    val age = System.currentTimeMillis() - it.requestedAt
                    // Keeps only unprompted drafts requested within the last hour; a negative age,
                    // as when the clock moved back, is excluded.
                    it.id !in prompted && age in 0..3_600_000
                }
                val current = live.filter { justLaunched == null || it.id == justLaunched }
                // A draft already marked started wins, and only otherwise is the device call log
                // searched.
                val candidate = current.firstOrNull { it.started }
                    ?: findInCallLog(current, s.drafts())
                // Only a prompt that showFollowup actually shows marks the draft and ends the
                // loop, otherwise the next delay retries.
                if (candidate != null && host.showFollowup(candidate.customer, candidate.copy(started = true))) {
                    prompted.add(candidate.id)
                    break
                }
            }
            // Cleared after the checks, so a later return considers every live draft again.
            justLaunched = null
            if (host.isCurrent(s)) host.refreshPage()
        }
    }

    // Looks in the device call log for a call to one of the drafts' numbers placed
    // within ten minutes of the draft being requested.
    private suspend fun findInCallLog(drafts: List<Draft>, all: List<Draft>): Draft? {
        if (drafts.isEmpty() || !UploadTask.canReadCalls(host)) return null
        val matchedIds = withContext(Dispatchers.IO) {
            val entries = try {
                drafts.flatMap { draft ->
                    CallStatsReader.readEntries(host, draft.requestedAt, draft.requestedAt + 10 * 60_000 + 1_000)
                }.distinctBy { it.eventId }
            } catch (_: SecurityException) { emptyList() }
            val wanted = drafts.mapTo(mutableSetOf()) { it.id }
            entries.mapNotNull { entry ->
                val digits = entry.number.filter { it.isDigit() }
                // For example, +86 138 0013 8000 becomes 8613800138000, which has 13 digits, so
                // the local number 13800138000 is compared.
                val local = if (digits.length == 13 && digits.startsWith("86")) digits.removePrefix("86") else digits
                // Every draft is searched and the most recent one requested up to ten minutes
                // before the call gets it, so a call belonging to a newer draft of the same number
                // is not credited to an older candidate.
                all.filter { draft ->
                    val delta = entry.startMillis - draft.requestedAt
                    draft.customer.phone == local && delta in 0..(10 * 60_000L)
                }
                    .maxByOrNull { it.requestedAt }
                    ?.id
                    ?.takeIf { it in wanted }
            }.toSet()
        }
        return drafts.firstOrNull { it.id in matchedIds }
    }
}
