/*
 * Intent service that posts recommended series as ongoing notification cards. onHandleIntent runs
 * on the service's worker thread, so it can block on the repository for the list and, inside
 * buildNotification, on Glide for each poster bitmap. Each series becomes a big-picture
 * notification whose content intent opens its details screen with TvMainActivity as the parent in
 * the back stack.
 */
package fi.pridarel.ruutu2.tvviews

import android.annotation.SuppressLint
import android.app.IntentService
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap

import androidx.core.app.NotificationCompat

import com.bumptech.glide.Glide
import com.thirdpresence.ruutu.R

import logging.AppLogger
import logging.ErrorLog
import logging.LogTagFactory

import fi.pridarel.ruutu2.RuutuApplication
import fi.pridarel.ruutu2.tvviews.browsing.TvMainActivity
import fi.pridarel.ruutu2.tvviews.legacy.activity.TvSeriesDetailsActivity

import model.Series

import recommendations.RecommendationsRepository

import images.ImageUrlResolver

import utils.DimensionUtils

class TvRecommendationsService : IntentService("TvRecommendationsService") {

    private val repository =
        RecommendationsRepository(
            RuutuApplication.appComponent().recommendationsApi(),
            RuutuApplication.appComponent().sessionManager(),
            RuutuApplication.appComponent().config().apiSettings(),
            RuutuApplication.appComponent().config().userSettings()
        )

    private fun buildContentIntent(item: Series): PendingIntent {
        val intent = TvSeriesDetailsActivity.createIntent(item.id, applicationContext)
        val stackBuilder = TaskStackBuilder.create(applicationContext)
        stackBuilder.addParentStack(TvMainActivity::class.java)
        stackBuilder.addNextIntent(intent)
        // The series id as action makes each card's intent differ, because PendingIntent matching
        // ignores extras; with request code 0 and FLAG_UPDATE_CURRENT, a matching pending intent
        // is reused and updated instead of created anew.
        intent.action = item.id.toString()
        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun buildNotification(item: Series, index: Int): Notification {

        val cardWidth = 1920
        val cardHeight = 1080

        // Any failure resolving or loading the poster falls back to a blank 960x540 ALPHA_8
        // bitmap, so one bad image doesn't stop the card from being posted.
        val bitmap = try {
            val resolvedUrl = ImageUrlResolver(item.images).resolve(cardWidth, cardHeight)
            Glide.with(this)
                .asBitmap()
                .load(resolvedUrl)
                .submit()
                .get()
        }catch (t: Throwable){
            ErrorLog.e("Failed to load image for recommendation", t)
            Bitmap.createBitmap(960, 540, Bitmap.Config.ALPHA_8)
        }

        // Priority comes from the caller's negated index: the first series gets 0, the second -1,
        // the third -2, so earlier recommendations rank higher.
        val notificationBuilder = NotificationCompat.Builder(this)
            .setGroup("recommendation")
            .setContentTitle(item.title)
            .setContentText(item.description)
            .setPriority(index)
            .setLocalOnly(true)
            .setOngoing(true)
            .setColor(
                DimensionUtils.resolveAttributeColor(
                    this,
                    R.attr.ruutu_background_color
                )
            )
            .setSmallIcon(R.drawable.ic_ruutu_logo_notification)
            .setLargeIcon(bitmap)
            .setStyle(
                NotificationCompat.BigPictureStyle()
                    .bigPicture(bitmap)
                    .bigLargeIcon(bitmap)
                    .setBigContentTitle(item.title)
                    .setSummaryText(item.description)
            )
            .setContentIntent(buildContentIntent(item))

        return NotificationCompat.BigPictureStyle(notificationBuilder).build()!!
    }

    private fun emptyOnError(error: Throwable): List<Series> {
        ErrorLog.e("failed to get recommendations", error)
        return emptyList()
    }

    @SuppressLint("CheckResult")
    override fun onHandleIntent(intent: Intent?) {
        AppLogger.d(LogTagFactory.tag(this), "Updating recommendation cards")

        // Errors become an empty list, and a completion without items yields the default empty
        // list, so any failure ends in the early return below.
        val recommendations = repository
            .getRecommendations()
            .onErrorReturn {
                emptyOnError(it)
            }
            .blockingSingle(emptyList())

        // Returning before cancelAll keeps the previous cards when nothing new was fetched.
        if(recommendations.isEmpty()) return

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancelAll()
        // Each card uses the series id as its notification id, so two series with the same id
        // replace one another.
        recommendations.forEachIndexed { idx, it ->
            notificationManager.notify(it.id, buildNotification(it, -idx))
        }
    }
}
