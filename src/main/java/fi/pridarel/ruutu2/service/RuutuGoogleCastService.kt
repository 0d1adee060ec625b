/*
 * Runs the foreground service that mirrors Google Cast playback through the shared cast player
 * from the application environment. It feeds the base service with player state, position, ad and
 * media configuration streams, and maps its playback commands to calls on that player. On creation
 * it attaches the base media session to the player and logs an analytics event whenever content
 * ends. The notification comes from a notifier built with a launch intent that reopens the main
 * screen.
 */
package fi.pridarel.ruutu2.service

import app.analytics.Analytics
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.core.content.ContextCompat
import fi.pridarel.googlecast.casting.CastPlayer
import fi.pridarel.googlecast.service.BaseCastService
import fi.pridarel.googlecast.service.NotificationHelper
import fi.pridarel.ruutu2.RuutuApplication
import fi.pridarel.ruutu2.common.notifications.ChromecastNotifier
import fi.pridarel.ruutu2.views.browsing.MainActivity
import app.playback2.MediaConfiguration
import playback.AdState
import playback.PlaybackPosition
import player.PlayerState
import player.PlayerStateSets
import io.reactivex.Observable

class RuutuGoogleCastService : BaseCastService() {

    companion object {

        /**
         * Started with startForegroundService, so the service must promote itself to the
         * foreground soon after it is started.
         */
        fun start(context: Context) {
            val service = Intent(context, RuutuGoogleCastService::class.java)
            ContextCompat.startForegroundService(context, service)
        }
    }

    private var icon: Bitmap? = null

    override fun createNotificationHelper(): NotificationHelper = ChromecastNotifier(
        this,
        playbackController,
        createLaunchIntent()
    )

    override fun adStream(): Observable<AdState> =
        castManager.observePlaybackInfo()

    override fun mediaConfigurationStream(): Observable<MediaConfiguration> =
        castManager.observeMediaConfiguration()

    /**
     * The application environment is read on every access rather than cached in a field.
     */
    override val castManager: CastPlayer
        get() = RuutuApplication.getEnv().googleCastManager

    override fun getPlaceholderBitmap(): Bitmap? =
        icon

    override fun playerStateEvents(): Observable<PlayerState> =
        castManager.observePlayerState()

    override fun playbackProgressStream(): Observable<PlaybackPosition> =
        castManager.observePosition()

    override fun pausePlayback() = castManager.pause()

    override fun startPlayback() = castManager.stop()

    override fun seekTo(to: Long) = castManager.seekTo(to)

    override fun setVolume(volume: Float) = castManager.setVolume(volume)

    /**
     * Emits one Unit for each false value from isCastReady; true values are dropped.
     */
    override fun sessionEventStream(): Observable<Unit> =
        castManager.isCastReady().filter { it.not() }.map { Unit }

    override fun onCreate() {
        super.onCreate()

        (this.application as RuutuApplication).ensureInitialized()
        RuutuApplication.getEnv().googleCastManager.attachSession(mediaSession)
        // The subscription is handed to bindUntilDestroy together with the service's other
        // subscriptions.
        bindUntilDestroy(castManager.getEndOfContentObservable().subscribe {
            Analytics.logEvent(category = "GoogleCast", action = "click", label = "icon")
        })
    }

    override fun stopPlaybackAndService() {
        // The player is asked to buffer before the base class stops playback and tears the service
        // down.
        castManager.requestBuffering()
        super.stopPlaybackAndService()
    }

    override fun togglePlayPause() {
        // Only the first state emitted by playerStateEvents is read. Any state outside
        // playingOnlyStates counts as paused and leads to startPlayback; a playing state leads to
        // pausePlayback.
        bindUntilDestroy(
            playerStateEvents().map {
                PlayerStateSets.playingOnlyStates.contains(it).not()
            }.take(1L).subscribe { paused ->
                if (paused) startPlayback() else pausePlayback()
            }
        )
    }

    private fun createLaunchIntent() =
        Intent(applicationContext, MainActivity::class.java).apply {
            putExtra("launch-for-chromecast-extra", true)
            // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and clears the activities
            // above it instead of stacking a new copy.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }

    override fun unregisterReceiver(receiver: BroadcastReceiver?) {
        // Any exception thrown by the base call is swallowed, so unregistering a receiver never
        // fails the caller.
        try {
            super.unregisterReceiver(receiver)
        } catch (e: Exception) {
            // Failures on unregistering are ignored
        }
    }
}
