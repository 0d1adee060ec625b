/*
 * Supplies WorkManager with AnalyticsSenderWorker instances built with the repository and
 * coroutine dispatcher held here; the dispatcher is Dispatchers.IO unless another is passed.
 */
package fi.pridarel.video.commonanalytics

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import analytics.AnalyticsRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Builds AnalyticsSenderWorker with its repository and dispatcher; other workers fall back to
 * WorkManager's default factory.
 */
class AnalyticsWorkerFactory(
    private val analyticsRepository: AnalyticsRepository,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : WorkerFactory() {
    /**
     * Matching is by fully qualified class name, so moving or renaming the worker class stops it
     * matching work enqueued under the old name.
     */
    override fun createWorker(
        appContext: Context,
        workerClassName: String,
        workerParameters: WorkerParameters,
    ): ListenableWorker? =
        if (workerClassName == AnalyticsSenderWorker::class.java.name) {
            AnalyticsSenderWorker(appContext, workerParameters, analyticsRepository, ioDispatcher)
        } else null
}
