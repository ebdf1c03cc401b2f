/*
 * One background sync pass for a connection, run by UploadWorker. Dials still waiting for their
 * call are matched to the call log and the call is reported, started calls get their recording
 * uploaded, and then the outbox is sent oldest first. A refusal that is not worth retrying is kept
 * on its row (outbox "error", dial "audioError") for the profile screen; retryable HTTP failures
 * and IO errors are thrown to the worker, which schedules a retry.
 */
package cn.renrato.sales

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import androidx.core.content.ContextCompat
import org.json.JSONObject
import java.util.UUID

object UploadTask {
    fun canReadCalls(context: Context) =
        ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED

    /**
     * Before Android R the storage read permission is enough; from R on the recorder folders need
     * all-files access.
     */
    fun canReadRecordings(context: Context) =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        } else {
            Environment.isExternalStorageManager()
        }

    // The same split as UploadWorker: timeouts, rate limits and server errors are retried.
    private fun retryable(e: HttpFailure) = e.status in setOf(408, 425, 429) || e.status >= 500

    /**
     * Returns false while a matched call's recording has not appeared yet, so the worker looks
     * again later.
     */
    fun run(context: Context, prefs: Prefs, conn: Connection): Boolean {
        var done = true
        val dials = prefs.items(conn, "dials").filter { !it.optBoolean("cancelled") }
        if (canReadCalls(context)) {
            val open = dials.filter { it.optLong("started") <= 0 }
            if (open.isNotEmpty()) matchCalls(context, prefs, conn, dials, open)
        }
        if (canReadRecordings(context)) {
            // Reread, since matchCalls has just marked dials as started.
            prefs.items(conn, "dials").filter {
                !it.optBoolean("cancelled") && it.optLong("started") > 0 &&
                    !it.optBoolean("uploaded") && it.optString("audioError").isBlank()
            }.forEach { if (!uploadRecording(prefs, conn, it)) done = false }
        }
        prefs.items(conn, "outbox")
            .filter { it.optString("error").isBlank() }
            .sortedBy { it.optLong("createdAt") }
            .forEach { item ->
                val id = item.getString("operationId")
                try {
                    CallListRepo.post(conn, item.getString("path"), item.getJSONObject("payload"))
                } catch (e: HttpFailure) {
                    if (retryable(e)) throw e
                    prefs.mutate(conn, "outbox", id) { it.put("error", e.message.orEmpty()) }
                    return@forEach
                }
                prefs.save(conn, "outbox", id, null)
                // A dial-less result has a blank dialId, and mutate skips the missing row.
                val settled = if (item.optBoolean("cancelled")) "cancelled" else "finished"
                prefs.mutate(conn, "dials", item.optString("dialId")) { it.put(settled, true) }
            }
        return done
    }

    /**
     * Matches the call log the way DialFlow.findInCallLog does: an outgoing call to the dial's
     * number within ten minutes after the dial was requested, credited to the newest dial of that
     * number requested before it. Each matched call is reported, then its dial marked started.
     */
    private fun matchCalls(context: Context, prefs: Prefs, conn: Connection, all: List<JSONObject>, open: List<JSONObject>) {
        val window = 10 * 60_000L
        val entries = try {
            open.flatMap { CallStatsReader.readEntries(context, it.optLong("time"), it.optLong("time") + window + 1_000) }
                .distinctBy { it.eventId }
                .sortedBy { it.startMillis }
        } catch (_: SecurityException) { return }
        val matched = mutableSetOf<String>()
        for (entry in entries) {
            val digits = entry.number.filter { it.isDigit() }
            val local = if (digits.length == 13 && digits.startsWith("86")) digits.removePrefix("86") else digits
            val dial = all.filter { it.optString("phone") == local && entry.startMillis - it.optLong("time") in 0..window }
                .maxByOrNull { it.optLong("time") } ?: continue
            val dialId = dial.getString("id")
            // Only the first call counts, and only for a dial not started yet.
            if (dialId in matched || open.none { it.optString("id") == dialId }) continue
            matched += dialId
            var refused = ""
            try {
                CallListRepo.post(
                    conn,
                    "/api/dial-records/${Uri.encode(dialId)}/call",
                    JSONObject().put("startedMs", entry.startMillis).put("duration", entry.durationSec),
                )
            } catch (e: HttpFailure) {
                if (retryable(e)) throw e
                refused = e.message.orEmpty()
            }
            prefs.mutate(conn, "dials", dialId) {
                it.put("started", entry.startMillis).put("duration", entry.durationSec).put("uploadId", UUID.randomUUID().toString())
                // A refused report is not retried; its recording is not sent either.
                if (refused.isNotBlank()) it.put("audioError", refused)
            }
        }
    }

    /**
     * A recording not found within ten minutes of the call's end is recorded as an audio error;
     * before that the dial waits for the next run.
     */
    private fun uploadRecording(prefs: Prefs, conn: Connection, dial: JSONObject): Boolean {
        val dialId = dial.getString("id")
        val started = dial.optLong("started")
        val duration = dial.optLong("duration")
        val file = RecordingScanner.find(dial.optString("phone"), started, duration)
        if (file == null) {
            if (System.currentTimeMillis() < started + duration * 1000 + 10 * 60_000L) return false
            prefs.mutate(conn, "dials", dialId) { it.put("audioError", "未找到通话录音") }
            return true
        }
        try {
            CallListRepo.upload(conn, dialId, dial.getString("uploadId"), file)
        } catch (e: HttpFailure) {
            if (retryable(e)) throw e
            prefs.mutate(conn, "dials", dialId) { it.put("audioError", e.message.orEmpty()) }
            return true
        }
        prefs.mutate(conn, "dials", dialId) { it.put("uploaded", true) }
        return true
    }
}
