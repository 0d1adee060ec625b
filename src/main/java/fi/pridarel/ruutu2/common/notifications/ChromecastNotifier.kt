/*
 * Implements NotificationHelper for casting by building a fresh media notification from each
 * PlaybackSnapshot and posting it under one fixed id, so every post replaces the previous one. The
 * constructor registers the notification channel on API 26 and later before anything is posted.
 * update picks the notification by notificationState, and buildNotification combines the shared
 * style, builder and action helpers, then overrides the subtext with ad or progress text.
 */
package fi.pridarel.ruutu2.common.notifications

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import androidx.annotation.RequiresApi
import app.playback2.MediaConfiguration
import com.thirdpresence.ruutu.R
import fi.pridarel.googlecast.service.NotificationHelper
import fi.pridarel.googlecast.service.PlaybackSnapshot
import playback.AdState
import playback.PlaybackPosition
import playback3.NativeMediaManager

class ChromecastNotifier(
    private val context: Context,
    private val nativeMediaManager: NativeMediaManager,
    private val notificationIntent: Intent
) :
    NotificationHelper {
    private val notificationManager: NotificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel()
        }
    }

    /**
     * The style is created first because the builder and applyActions must share the same
     * instance. The subtext override comes after the builder has set its default.
     */
    private fun buildNotification(metadata: PlaybackSnapshot, intent: Intent): Notification {
        val contentIntent =
            PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        // Uses the same action and request code as the stop action button, so both resolve to the
        // same broadcast PendingIntent.
        val closeIntent =
            PendingIntent.getBroadcast(
                context,
                100,
                Intent("com.sanomaentertainment.supla.player.action.CLOSE_FROM_NOTIFICATION"),
                PendingIntent.FLAG_IMMUTABLE
            )
        val mediaStyle = createMediaStyle(
            closeIntent,
            nativeMediaManager
        )

        val builder = createNotificationBuilder(
            context,
            metadata,
            contentIntent,
            closeIntent,
            mediaStyle
        )

        // Ad text takes precedence over progress. With no ad and a positive duration, the subtext
        // becomes "position / duration" in AdState.formatTime form. Otherwise the default from
        // getSubtext stays.
        if (metadata.ad.isAdPlaying()) {
            builder.setSubText(AdState.formatAdText(context.resources, metadata.ad))
        } else if (metadata.progress.duration > 0) {
            builder.setSubText(
                AdState.formatTime(metadata.progress.position) + " / " + AdState.formatTime(metadata.progress.duration)
            )
        }

        applyActions(
            context,
            metadata,
            mediaStyle,
            builder
        )

        return builder.build()
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createChannel() {
        // The id must equal the one the builder uses in initBuilder, or posted notifications have
        // no matching channel.
        val channel = NotificationChannel(
            "com_ruutu_chromecast_notification_channel_id",
            "Chromecast",
            NotificationManager.IMPORTANCE_HIGH
        )
        channel.description = "Chromecastiin liittyvät ilmoitukset"
        notificationManager.createNotificationChannel(channel)
    }

    private fun postNotification(notification: Notification) {
        notificationManager.notify(13452346, notification)
    }

    /**
     * Matches the id passed to notify in postNotification, so callers refer to the notification
     * this class posts.
     */
    override val notificationId: Int
        get() = 13452346

    /**
     * Decoded anew on every access.
     */
    override val defaultBitmap: Bitmap
        get() = BitmapFactory.decodeResource(context.resources, R.drawable.ic_ruutu_logo_notification)

    override fun update(forced: Boolean, metadata: PlaybackSnapshot) {
        // State 0 shows the default notification, states 1-3 the current playback
        val notification: Notification = when (metadata.notificationState) {
            0 -> createNotification()
            // A state outside 0 to 3 returns before posting, leaving whatever notification is
            // showing unchanged.
            1,
            2,
            3 -> buildNotification(metadata, notificationIntent)

            else -> return
        }
        postNotification(notification)
    }

    /**
     * Builds from a fixed snapshot with the empty media configuration, a zeroed position and the
     * no-ad state, independent of current playback.
     */
    override fun createNotification(): Notification {
        return buildNotification(
            PlaybackSnapshot(
                0,
                null,
                MediaConfiguration.empty,
                PlaybackPosition(0L, 0L, false),
                AdState.getNoAdInstance()
            ),
            notificationIntent
        )
    }
}
