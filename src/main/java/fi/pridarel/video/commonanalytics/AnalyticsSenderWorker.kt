/*
 * Sends a single analytics URL in the background through WorkManager. buildWorkRequest stores the
 * URL in the input data under the key "URL", requires a connected network and sets exponential
 * backoff starting at 30 seconds. doWork reads that same key back and hands the URL to the
 * repository on the IO dispatcher. A failed send is logged and turned into a retry, or into a
 * final failure after enough attempts.
 */
package fi.pridarel.video.commonanalytics

import logging.Log2 as Log
import android.content.Context
import android.net.Uri
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkerParameters
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.util.concurrent.TimeUnit
import analytics.AnalyticsRepository
import util.suspendRunCatching

class AnalyticsSenderWorker(
    appContext: Context,
    workerParams: WorkerParameters,
    private val analyticsRepository: AnalyticsRepository,
    private val ioDispatcher: CoroutineDispatcher
) : CoroutineWorker(appContext, workerParams) {

    companion object {
        fun buildWorkRequest(
            url: String
        ): OneTimeWorkRequest {
            return OneTimeWorkRequestBuilder<AnalyticsSenderWorker>()
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                )
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
                .setInputData(
                    Data.Builder()
                        .putString("URL", url)
                        .build()
                )
                .build()
        }
    }

    override suspend fun doWork(): Result {
        val url = inputData.getString("URL")
            ?: // Cannot continue without inputs.
            return Result.failure()

        return withContext(ioDispatcher) {
            suspendRunCatching {
                analyticsRepository.send(url)
                Result.success()
            }.getOrElse { cause ->
                val uri  = runCatching { Uri.parse(url) }.getOrNull()
                var msg = "Failed to make analytics request to ${uri?.host}"
                val eventType = uri?.getQueryParameter("evt") ?: uri?.getQueryParameter("ea")
                if (eventType != null) msg += ", event type: $eventType"
                Log.logger.error(cause, msg)
                // runAttemptCount starts at 0, so the runs with counts 0 through 3 end in a retry
                // and the fifth run (count 4) ends in failure.
                if (runAttemptCount > 3) Result.failure() else Result.retry()
            }
        }
    }
}
