/*
 * Job that fills the app's TV preview channel with recommended series. schedule registers a job
 * keyed to the channel that fires when the channel's provider content changes. onStartJob reads
 * the channel id from the job extras, fetches recommendations, and turns each series into a
 * PreviewProgram and then ContentValues. On the main thread it replaces the stored preview
 * programs and calls jobFinished. The single disposable field lets a new start or onStopJob cancel
 * a fetch still in flight.
 */
package fi.pridarel.ruutu2.tvviews

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.PersistableBundle

import logging.AppLogger
import logging.ErrorLog
import logging.LogTagFactory

import fi.pridarel.ruutu2.RuutuApplication
import fi.pridarel.ruutu2.tvviews.legacy.activity.TvSeriesDetailsActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.concatMapIterable

import app.guide.Series

import recommendations.RecommendationsRepository

import images.ImageUrlResolver

import androidx.tvprovider.media.tv.PreviewProgram
import androidx.tvprovider.media.tv.TvContractCompat

class TvRecommendationsChannelService : JobService() {
    companion object {

        /**
         * Offsets the channel id into a job id, e.g. channel 5 gives job 1005; the same id is used
         * to cancel and to schedule, so each channel has at most one pending job.
         */
        private fun toJobId(channelId: Long) = (channelId + 1000).toInt()

        fun schedule(context: Context, channelId: Long) {
            val component = ComponentName(context, TvRecommendationsChannelService::class.java)
            val jobInfoBuilder = JobInfo.Builder(toJobId(channelId), component)

            // FLAG_NOTIFY_FOR_DESCENDANTS makes changes to rows under the channel URI, not only
            // the channel row itself, trigger the job.
            jobInfoBuilder.addTriggerContentUri(JobInfo.TriggerContentUri(
                TvContractCompat.buildChannelUri(channelId),
                JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS))
            // Zero delays let the job start as soon as a content change is reported instead of
            // waiting to batch further changes.
            jobInfoBuilder.setTriggerContentMaxDelay(0)
            jobInfoBuilder.setTriggerContentUpdateDelay(0)
            jobInfoBuilder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            // The job waits at least 1000 ms and is forced to run by 3000 ms even if no content
            // change arrives.
            jobInfoBuilder.setMinimumLatency(1000)
            jobInfoBuilder.setOverrideDeadline(3000)

            val extras = PersistableBundle()
            extras.putLong(TvContractCompat.EXTRA_CHANNEL_ID, channelId)
            jobInfoBuilder.setExtras(extras)

            val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            // Cancelling first drops any pending job with this id, so the new trigger and extras
            // replace it.
            jobScheduler.cancel(toJobId(channelId))
            if (jobScheduler.schedule(jobInfoBuilder.build()) == JobScheduler.RESULT_SUCCESS)
                AppLogger.d(LogTagFactory.tag(this), "Job scheduled!")
            else
                AppLogger.d(LogTagFactory.tag(this), "Job not scheduled")
        }
    }

    private val repository =
        RecommendationsRepository(
            RuutuApplication.getEnv().dynamicGatlingApiRepository,
            RuutuApplication.getEnv().pridarelEnv.getBackendProfile()
        )
    private var disposable: Disposable? = null

    // Returns -1 when the job parameters carry no channel id.
    private fun getChannelId(params: JobParameters?): Long {
        var channelId: Long = -1

        params?.extras?.let { bundle ->
            channelId = bundle.getLong(TvContractCompat.EXTRA_CHANNEL_ID, -1)
        }
        return channelId
    }

    private fun TvRecommendationsChannelService.toProgram(channelId: Long, context: Context, item: Series) =
        buildProgram(item, channelId, context)

    @Suppress("NOTHING_TO_INLINE")
    private inline fun toContentValues(item: PreviewProgram): ContentValues =
        item.toContentValues()

    private fun insertRecommendations(
        context: Context,
        job: JobService,
        params: JobParameters?,
        values: List<ContentValues>
    ) {
        // The delete has no selection, so stored preview programs are not filtered to this job's
        // channel; an empty values list leaves no programs behind.
        context.contentResolver.delete(TvContractCompat.PreviewPrograms.CONTENT_URI, null, null)
        context.contentResolver.bulkInsert(
            TvContractCompat.PreviewPrograms.CONTENT_URI,
            values.toTypedArray()
        )
        // false reports the work as complete and not to be retried.
        job.jobFinished(params, false)

    }

    /**
     * The job also ends without retry on errors, and since the delete never ran, previously
     * inserted programs stay as they were.
     */
    private fun onRecommendationsError(job: JobService, params: JobParameters?, error: Throwable) {
        ErrorLog.e("failed to get recommendations", error)
        job.jobFinished(params, false)
    }

    private fun TvRecommendationsChannelService.buildProgram(
        item: Series,
        channelId: Long,
        context: Context
    ): PreviewProgram {
        // The poster is resolved for a 1920x1080 target, and the series id is stored as the
        // internal provider id so each row can be tied back to its series.
        val posterUrl = ImageUrlResolver(item.images).resolve(1920, 1080)
        val intent = TvSeriesDetailsActivity.createIntent(item.id, context)
        val programBuilder = PreviewProgram.Builder()
            .setChannelId(channelId)
            .setType(4)
            .setTitle(item.title)
            .setDescription(item.description)
            .setIntent(intent)
            .setPosterArtUri(Uri.parse(posterUrl))
            .setPosterArtAspectRatio(0)
            .setInternalProviderId(item.id.toString())
        return programBuilder.build()
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        AppLogger.d(LogTagFactory.tag(this), "onStartJob(): $params")
        val channelId = getChannelId(params)
        // Without a channel id there is nothing to fill, and returning false reports the job as
        // already finished.
        if (channelId == -1L) return false
        val appContext = applicationContext
        // Disposing any earlier subscription keeps two fetches from both writing programs.
        disposable?.dispose()
        disposable = repository
            .getRecommendations()
            .concatMapIterable()
            // Transform the featured series to a TvProgram
            .map {
                toProgram(channelId, appContext, it)
            }
            // And then fill the ContentValues.
            .map { toContentValues(it) }
            // Get all of the values as a List.
            .toList()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    insertRecommendations(appContext, this, params, it)
                },
                {
                    onRecommendationsError(this, params, it)
                }
            )
        // true tells the scheduler that work continues asynchronously until jobFinished is called.
        return true
    }

    /**
     * Cancels the fetch so no writes happen after the stop; returning true asks the scheduler to
     * reschedule the job.
     */
    override fun onStopJob(params: JobParameters?): Boolean {
        disposable?.dispose()
        disposable = null
        return true
    }

}
