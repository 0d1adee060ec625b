/*
 * Builds the pieces of the media notification shown while casting: a MediaStyle tied to the native
 * media session, a builder with title, subtext, content and delete intents, and the action buttons
 * for the snapshot's notification state. The three public functions only delegate to private
 * helpers. Callers create the style first, pass it to createNotificationBuilder, then call
 * applyActions with the same style and builder, because the actions also decide which button
 * indices the compact view shows. Every action button fires a broadcast PendingIntent carrying a
 * player action string.
 */
package fi.pridarel.ruutu2.common.notifications

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.media.app.NotificationCompat.MediaStyle
import com.thirdpresence.ruutu.R
import fi.pridarel.googlecast.service.PlaybackSnapshot
import fi.pridarel.ruutu2.RuutuApplication
import playback3.NativeMediaManager

fun createNotificationBuilder(
    context: Context,
    data: PlaybackSnapshot,
    launchAppIntent: PendingIntent,
    closeIntent: PendingIntent,
    style: MediaStyle
): NotificationCompat.Builder {
    return initBuilder(context, data, launchAppIntent, closeIntent, style)
}

fun applyActions(
    context: Context,
    data: PlaybackSnapshot,
    style: MediaStyle,
    builder: NotificationCompat.Builder
) {
    applyActionsForState(context, data, style, builder)
}

fun createMediaStyle(
    closeIntent: PendingIntent,
    nativeMediaManager: NativeMediaManager
): MediaStyle {
    return buildMediaStyle(closeIntent, nativeMediaManager)
}

/**
 * With a channel id the subtext is empty; without one it is the short not-playing text.
 * ChromecastNotifier may overwrite it afterwards with ad or time text.
 */
private fun getSubtext(context: Context, data: PlaybackSnapshot): CharSequence {
    return if (data.mediaConfiguration.hasChannelId()) {
        ""
    } else {
        context.resources.getText(R.string.error_not_playing_chromecast_short_1)
    }
}

/**
 * Used as the content title: the media title when a channel id is set, otherwise the connected-to
 * text formatted with the cast device name.
 */
private fun getContentText(context: Context, data: PlaybackSnapshot): String {
    return if (data.mediaConfiguration.hasChannelId()) {
        data.mediaConfiguration.title
    } else {
        context.resources.getString(
            R.string.chromecast_connected_to,
            RuutuApplication.getEnv().googleCastManager.getDeviceName()
        )
    }
}

/**
 * All actions share request code 100, but the PendingIntents stay distinct because their action
 * strings differ. FLAG_UPDATE_CURRENT reuses an existing match instead of creating a new one.
 */
private fun createBroadcastIntent(context: Context, action: String): PendingIntent {
    return PendingIntent.getBroadcast(
        context,
        100,
        Intent(action),
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
}

/**
 * Adds one stop button, which is therefore index 0 for the compact view.
 */
private fun addCompactCloseAction(
    context: Context,
    style: MediaStyle,
    builder: NotificationCompat.Builder
) {
    style.setShowActionsInCompactView(0)
    builder.addAction(
        R.drawable.ic_dialog_close_light,
        context.getText(R.string.stop_action),
        createBroadcastIntent(context, "com.sanomaentertainment.supla.player.action.CLOSE_FROM_NOTIFICATION")
    )
}

private fun initBuilder(
    context: Context,
    data: PlaybackSnapshot,
    launchAppIntent: PendingIntent,
    closeIntent: PendingIntent,
    style: MediaStyle
): NotificationCompat.Builder {
    // The channel id must match the channel ChromecastNotifier creates.
    val builder = NotificationCompat.Builder(context, "com_ruutu_chromecast_notification_channel_id")
    // setOnlyAlertOnce keeps repeated updates from alerting again, and public visibility lets the
    // controls show on the lock screen.
    builder
        .setSmallIcon(R.drawable.ic_ruutu_logo_notification)
        .setContentTitle(getContentText(context, data))
        .setSubText(getSubtext(context, data))
        .setContentIntent(launchAppIntent)
        .setDeleteIntent(closeIntent)
        .setShowWhen(false)
        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        .setStyle(style)
        .setOnlyAlertOnce(true)
    return builder
}

private fun applyActionsForState(
    context: Context,
    data: PlaybackSnapshot,
    style: MediaStyle,
    builder: NotificationCompat.Builder
) {
    // Seeking is offered only for non-live content with a positive duration and no ad running. For
    // example, a non-live item with duration 3600000 and no ad gets rewind, pause and forward,
    // while a live stream gets pause only.
    val canSeek = !data.ad.isAdPlaying() && !data.progress.isLive && data.progress.duration > 0
    // States 1 and 2 get the same controls; any state other than 0 to 3 adds no actions.
    when (data.notificationState) {
        0 ->
            addCompactCloseAction(context, style, builder)

        1,
        2 ->
            addPlaybackActions(context, style, builder, canSeek)

        3 ->
            addPlayerActions(context, style, builder)
    }
}

/**
 * Links the notification to the media session token and shows a cancel button that fires
 * closeIntent.
 */
private fun buildMediaStyle(closeIntent: PendingIntent, nativeMediaManager: NativeMediaManager): MediaStyle {
    return MediaStyle()
        .setMediaSession(nativeMediaManager.mediaSession.sessionToken)
        .setCancelButtonIntent(closeIntent)
        .setShowCancelButton(true)
}

private fun addPlayerActions(
    context: Context,
    style: MediaStyle,
    builder: NotificationCompat.Builder
) {
    // Play is index 0 and stop is index 1, so both show in the compact view.
    style.setShowActionsInCompactView(0, 1)
    builder.addAction(
        R.drawable.ic_media_play_light,
        context.getText(R.string.play_action),
        createBroadcastIntent(context, "com.sanomaentertainment.supla.player.action.PLAY_FROM_NOTIFICATION")
    )
    builder.addAction(
        R.drawable.ic_dialog_close_light,
        context.getText(R.string.stop_action),
        createBroadcastIntent(context, "com.sanomaentertainment.supla.player.action.CLOSE_FROM_NOTIFICATION")
    )
}

private fun addPlaybackActions(
    context: Context,
    style: MediaStyle,
    builder: NotificationCompat.Builder,
    canSeek: Boolean,
) {
    if (canSeek) {
        // Indices follow the order of the addAction calls: 0 rewind, 1 pause, 2 forward. The stop
        // button added afterwards is index 3 and appears only in the expanded view.
        style.setShowActionsInCompactView(0, 1, 2)
        builder.addAction(
            R.drawable.ic_back_action,
            context.getText(R.string.rewind_action),
            createBroadcastIntent(context, "com.sanomaentertainment.supla.player.action.REW_FROM_NOTIFICATION")
        )
        builder.addAction(
            R.drawable.ic_media_pause_light,
            context.getText(R.string.pause_action),
            createBroadcastIntent(context, "com.sanomaentertainment.supla.player.action.PAUSE_FROM_NOTIFICATION")
        )
        builder.addAction(
            R.drawable.ic_forward_action,
            context.getText(R.string.forward_action),
            createBroadcastIntent(context, "com.sanomaentertainment.supla.player.action.FF_FROM_NOTIFICATION")
        )
    } else {
        // Only pause, index 0, shows in the compact view; stop becomes index 1.
        style.setShowActionsInCompactView(0)
        builder.addAction(
            R.drawable.ic_media_pause_light,
            context.getText(R.string.pause_action),
            createBroadcastIntent(context, "com.sanomaentertainment.supla.player.action.PAUSE_FROM_NOTIFICATION")
        )
    }
    // Stop is appended last in both branches so the compact indices set above stay valid.
    builder.addAction(
        R.drawable.ic_dialog_close_light,
        context.getText(R.string.stop_action),
        createBroadcastIntent(context, "com.sanomaentertainment.supla.player.action.CLOSE_FROM_NOTIFICATION")
    )
}
