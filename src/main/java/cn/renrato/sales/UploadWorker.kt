/*
 * Runs the sales upload in the background through WorkManager and maps the outcome to success,
 * retry or failure. now queues a single run under a unique name, and periodic keeps a run every
 * three hours; both wait for a network connection. Each run reads connection settings from Prefs
 * first.
 */
package cn.renrato.sales

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException
import java.util.concurrent.TimeUnit

class UploadWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val prefs = Prefs(applicationContext)
        val conn = prefs.connection()
        // Without a token nothing can be sent, so the run ends as success and no retry is
        // scheduled.
        if (conn.token.isBlank()) return@withContext Result.success()
        try {
            // When UploadTask.run returns false, WorkManager reschedules the work using its
            // backoff policy.
            if (UploadTask.run(applicationContext, prefs, conn)) Result.success() else Result.retry()
        } catch (e: HttpFailure) {
            // Timeouts, rate limits and server errors are worth retrying; other HTTP errors are final
            if (e.status in setOf(408, 425, 429) || e.status >= 500) Result.retry() else Result.failure()
        } catch (_: IOException) {
            Result.retry()
        }
    }

    companion object {
        private val connected = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()

        fun now(context: Context) {
            // APPEND_OR_REPLACE chains the new request after one that is already queued or
            // running, or starts a fresh chain if the earlier one failed or was cancelled.
            WorkManager.getInstance(context).enqueueUniqueWork(
                "sales-sync",
                ExistingWorkPolicy.APPEND_OR_REPLACE,
                OneTimeWorkRequest.Builder(UploadWorker::class.java).setConstraints(connected).build()
            )
        }

        fun periodic(context: Context) {
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                "sales-sync-periodic",
                ExistingPeriodicWorkPolicy.KEEP,
                PeriodicWorkRequestBuilder<UploadWorker>(3, TimeUnit.HOURS).setConstraints(connected).build()
            )
        }
    }
}
