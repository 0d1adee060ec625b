/*
 * Drives a Cast receiver over a custom namespace. Commands from PlayerEventBuilder go out as JSON
 * strings on the current CastSession. Replies arrive through the session's message callback into
 * messageSubject, are parsed on the main thread and are passed to the callbacks given to
 * initialize. initialize must run first, because it sets the lateinit fields and gets the session
 * manager; attachSession, updateSession and CastSessionListener then bind the current session.
 * Failures are published on errorSubject rather than thrown. Stopping playback sends a remove
 * command, then ends the session and resets the route on the main thread.
 */
package fi.pridarel.googlecast.casting.implementation

import playback.AdState
import playback.PlaybackPosition
import fk.BaseAnalyticsTracker
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.support.v4.media.session.MediaSessionCompat
import android.view.KeyEvent
import android.view.Menu
import androidx.core.view.MenuItemCompat
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter
import app.backend.ToastableException as GoogleCastException
import app.cast.player.CastControllerDialogFragmentFactory
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.android.gms.cast.CastMediaControlIntent
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManager
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.common.api.Result
import com.google.android.gms.common.api.ResultTransform
import com.google.android.gms.common.api.Status
import fi.pridarel.googlecast.mediaroute.ListenableMediaRouteActionProvider
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.io.IOException
import kotlin.math.min
import com.thirdpresence.ruutu.R
import logging.Log2
import player.LoadContext
import player.PlayerState
import player.PlaylistItem
import reactive.CurrentValue
import reactive.DisposableViewModel
import io.reactivex.android.schedulers.AndroidSchedulers

class GoogleCastLayer(private val context: Context, private val env: BaseAnalyticsTracker, private val isSupla: Boolean) : DisposableViewModel() {

    private var sessionManager: SessionManager? = null
    /**
     * Null until updateSession finds a current cast session; every send goes through this field
     * and is skipped while it is null.
     */
    private var castSession: CastSession? = null
    private val commands: PlayerEventBuilder = PlayerEventBuilder()
    private lateinit var mediaRouter: MediaRouter
    private lateinit var mediaRouteSelector: MediaRouteSelector
    /**
     * These callbacks are set only by initialize; a parsed message or a stop that reaches one
     * before then throws UninitializedPropertyAccessException.
     */
    private lateinit var onStatus: (CastStatus) -> Unit
    private lateinit var onError: (JsonNode) -> Unit
    private var callback = CastCallback()

    private var mediaSession: MediaSessionCompat? = null

    private lateinit var onPrerollsPlayed: () -> Unit
    private lateinit var onStoppedCasting: () -> Unit
    private lateinit var onNoContentOnChromecast: () -> Unit

    /**
     * Holds the latest raw receiver message and replays it to a new subscriber; it is fed from the
     * Cast message callback and read on the main thread by subscribeMessages.
     */
    private val messageSubject: BehaviorSubject<String> = BehaviorSubject.create()

    private val sessionListener: CastSessionListener = CastSessionListener(this)

    /**
     * True while a connected cast session is known; written by attachSession and by
     * CastSessionListener.
     */
    val sessionActive = CurrentValue.of(false)
    val errorSubject: PublishSubject<GoogleCastException> = PublishSubject.create()

    val clickSubject: PublishSubject<Unit> = PublishSubject.create()

    private val mediaIdSubject: PublishSubject<String> = PublishSubject.create()

    /**
     * onDone runs once the outcome is known: at once when there is no session (sendRaw returns
     * null), after the result on success or failure, and also when building or sending throws. A
     * failed status is reported but never holds back onDone, so stopping always goes ahead.
     */
    private fun sendRemoveThen(onDone: () -> Unit) {
        try {
            val json = commands.buildRemoveEvent()
            val result = sendRaw(json)
            Log2.info("Send remove $json")

            if (result == null) {
                onDone()
                return
            }

            result.then(object : ResultTransform<Status, Result>() {
                override fun onSuccess(status: Status): PendingResult<Result>? {
                    if (!status.isSuccess) {
                        errorSubject.onNext(GoogleCastException("Failed to send remove event. Chromecast will be forcefully closed.", true))
                    }
                    onDone()
                    return null
                }

                override fun onFailure(status: Status): Status {
                    Log2.warn("Failed to send remove event. Chromecast will be forcefully closed. $status")
                    errorSubject.onNext(GoogleCastException("Failed to send remove event. Chromecast will be forcefully closed.", true))
                    onDone()
                    return super.onFailure(status)
                }
            })
        } catch (e: Exception) {
            errorSubject.onNext(GoogleCastException("Exception while sendRemove", true, e))
            onDone()
        }
    }

    private fun sendStatusRequest() {
        try {
            val json = commands.buildStatusEvent()
            sendMessage(json)
        } catch (e: Exception) {
            errorSubject.onNext(GoogleCastException("Exception while status", true, e))
        }
    }

    private fun setMessageReceiver() {
        try {
            // Every message on the namespace is pushed unchanged to messageSubject; the device and
            // namespace arguments are ignored.
            castSession?.setMessageReceivedCallbacks("urn:x-cast:fi.ruutu.chromecast") { device, _, s ->
                messageSubject.onNext(s)
            }
        } catch (e: IOException) {
            errorSubject.onNext(GoogleCastException("Exception while setMessageReceiver", true, e))
            // Without a receiver no status can come back, so casting is stopped.
            scheduleStopCasting()
        }

    }

    /**
     * Does nothing when no session is held; posting to the main looper lets this be called from
     * result callbacks while the router and session work runs on the main thread.
     */
    private fun scheduleStopCasting() {
        if (castSession != null) {
            Handler(Looper.getMainLooper()).post { stopCastingOnMainThread() }
        }
    }

    val deviceName: String
        get() = castSession?.castDevice?.friendlyName ?: ""

    fun stopPlayback() {
        try {
            sendRemoveThen { scheduleStopCasting() }
        } catch (e: Exception) {
            errorSubject.onNext(GoogleCastException("Exception while stopPlayback", true, e))
            scheduleStopCasting()
        }
    }

    private fun stopCastingOnMainThread() {
        // Passing true also asks the framework to stop the receiver app, not only to disconnect;
        // the route then goes back to the default one before the owner is told.
        sessionManager?.endCurrentSession(true)
        mediaRouter.selectRoute(mediaRouter.defaultRoute)
        onStoppedCasting()
    }

    private fun adjustVolume(action: Int, keyCode: Int, session: CastSession) {
        if (action == KeyEvent.ACTION_DOWN) {
            try {
                val currentVolume = session.volume
                // Steps by 0.1 and clamps to 0.0..1.0: 0.95 plus 0.1 gives 1.0, and at 1.0 a
                // further up press gives 1.0 again, so nothing is written.
                val changeVolume = if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) 0.1 else -0.1
                val nextVolume = Math.max(0.0, Math.min(currentVolume + changeVolume, 1.0))
                if (nextVolume != currentVolume) {
                    session.volume = nextVolume
                }
            } catch (e: Exception) {
                errorSubject.onNext(GoogleCastException("Failed to set volume", true, e))
            }

        }
    }

    private fun subscribeMessages() {
        // bindUntilDestroy ties the subscription to this view model's lifetime; observeOn makes
        // parseMessage and every callback it reaches run on the main thread.
        bindUntilDestroy(messageSubject.observeOn(AndroidSchedulers.mainThread()).subscribe { parseMessage(it) })
    }

    fun resume() {
        try {
            val json = commands.buildPlayEvent()
            sendMessage(json)
        } catch (e: Exception) {
            errorSubject.onNext(GoogleCastException("Exception while resume", true, e))
        }
    }

    fun seek(milliseconds: Long) {
        try {
            // Milliseconds become whole seconds by integer division, so 1500 ms seeks to 1 s.
            val json = commands.buildSeekEvent(milliseconds / 1000)
            sendMessage(json)
        } catch (e: Exception) {
            errorSubject.onNext(GoogleCastException("Exception while sendSeek", true, e))
        }
    }

    fun seekRelative(durationMs: Long, milliseconds: Long) {
        // Seeks to the absolute sum of both values, so 60000 and 10000 call seek(70000), which
        // sends 70 s.
        seek(durationMs + milliseconds)
    }

    fun seekToLive() {
        try {
            val json = commands.buildSeekToEndEvent()
            sendMessage(json)
        } catch (e: Exception) {
            errorSubject.onNext(GoogleCastException("Exception while sendSeekToLive", true, e))
        }
    }

    private fun initSessionManager() {
        try {
            // When Play Services is not available, sessionManager stays null; attachSession,
            // detachSession and endCurrentSession then do nothing because of the safe calls.
            val googlePlayServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
            if (googlePlayServicesAvailable == ConnectionResult.SUCCESS) {
                sessionManager = CastContext.getSharedInstance(context).sessionManager
            } else {
                errorSubject.onNext(GoogleCastException("Google play services error $googlePlayServicesAvailable", true))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            errorSubject.onNext(GoogleCastException("Failed to initSessionManager", true, e))
        }
    }

    fun startDiscovery() {
        // Registers the shared callback with active discovery requested for routes that match the
        // Cast selector.
        mediaRouter.addCallback(mediaRouteSelector, callback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY)
    }

    fun attachSession() {
        // Registering the listener covers later session changes; a session that is already
        // connected is picked up here directly.
        sessionManager?.apply {
            addSessionManagerListener(sessionListener)
            currentSession?.apply {
                if (isConnected) {
                    sessionActive.value = true
                    updateSession()
                }
            }
        }
    }

    fun stopDiscovery() {
        // Adding the same callback again with flags 0 replaces its flags, so the callback stays
        // registered but active discovery stops; removeCallback unregisters it.
        mediaRouter.addCallback(mediaRouteSelector, callback, 0)
    }

    fun detachSession() {
        sessionManager?.removeSessionManagerListener(sessionListener)
    }

    fun updateSession() {
        // Becomes null when no cast session is current, which turns later sends into no-ops.
        castSession = sessionManager?.currentCastSession

        if (castSession != null) {
            setMessageReceiver()
            // The status request is sent after the receiver is registered, so its reply is
            // delivered.
            sendStatusRequest()
        }
    }

    fun load(parameters: LoadContext) {
        // The media id is published before sending, so it is emitted even when there is no session
        // or the send fails.
        mediaIdSubject.onNext(parameters.mediaConfiguration.nid)

        try {
            val json = commands.buildLoadEvent(parameters, env, isSupla)
            sendMessage(json)
        } catch (e: Exception) {
            errorSubject.onNext(GoogleCastException("Exception while load", true, e))
        }
    }

    fun setupMediaRouteButton(menu: Menu, resId: Int) {
        val mediaRouteActionProvider = MenuItemCompat.getActionProvider(
                menu.findItem(resId)) as? ListenableMediaRouteActionProvider

        mediaRouteActionProvider?.dialogFactory = CastControllerDialogFragmentFactory()
        mediaRouteActionProvider?.routeSelector = mediaRouteSelector
        mediaRouteActionProvider?.setClickListener {
            clickSubject.onNext(Unit)
        }
    }

    private fun initMediaRouter() {
        mediaRouter = MediaRouter.getInstance(context.applicationContext)
        // The selector matches only receivers that can run the app id from resources.
        mediaRouteSelector = MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(context.resources.getString(R.string.google_cast_app_id)))
                .build()
    }

    fun setMediaSession(mediaSession: MediaSessionCompat) {
        this.mediaSession = mediaSession

        // Needs initialize to have set mediaRouter first.
        mediaRouter.setMediaSessionCompat(mediaSession)
    }

    fun onKeyEvent(event: KeyEvent): Boolean {
        return dispatchKeyEvent(event, castSession)
    }

    fun dispatchKeyEvent(event: KeyEvent, currentCastSession: CastSession?): Boolean {
        // Returns true for volume keys on a connected session, on both press and release, although
        // only the press changes the volume.
        if (currentCastSession != null && currentCastSession.isConnected) {
            if (isVolumeKey(event.keyCode)) {
                adjustVolume(event.action, event.keyCode, currentCastSession)
                return true
            }
        }
        return false
    }

    fun initialize(onError: (JsonNode) -> Unit, onStatus: (CastStatus) -> Unit, onPrerollsPlayed: () -> Unit, onStoppedCasting: () -> Unit, onNoContentOnChromecast: () -> Unit) {
        this.onStatus = onStatus
        this.onError = onError
        this.onPrerollsPlayed = onPrerollsPlayed
        this.onStoppedCasting = onStoppedCasting
        this.onNoContentOnChromecast = onNoContentOnChromecast

        // Callbacks are assigned before subscribeMessages, because a message replayed by
        // messageSubject is parsed as soon as the subscription starts.
        initMediaRouter()
        initSessionManager()
        subscribeMessages()
    }

    private fun onPlayerChangeMedia() {

    }

    private fun notifyError(m: JsonNode) {
        this.onError(m)
    }

    private fun parseMessage(message: String) {
        Log2.debug("parseMessage: $message thread: ${Thread.currentThread()}")
        try {
            // Malformed JSON throws a JsonProcessingException, an IOException, caught below.
            val root = ObjectMapper().readTree(message)
            // A missing type gives an empty string, which ends in the unknown-type error.
            val type = root.path("type").asText()

            if (type.equals("player-status", ignoreCase = true)) {
                // A status message is used only to detect that the receiver has no media loaded.
                handleNoContent(root)
            } else if (type.equals("player-event", ignoreCase = true)) {
                parseEvent(root)
            } else if (type.equals("player-error", ignoreCase = true)) {
                notifyError(root)
            } else if (type.equals("player-change-media", ignoreCase = true)) {
                onPlayerChangeMedia()
            } else if (type.equals("preroll-played", ignoreCase = true)) {
                notifyPrerollsPlayed()
            } else {
                errorSubject.onNext(GoogleCastException("Unknown type $type", true))
            }
        } catch (e: IOException) {
            errorSubject.onNext(GoogleCastException("Exception while parseMessage", true, e))
        }
    }

    private fun parseEvent(root: JsonNode) {
        val data = root.path("data")

        val playlistItem = try {
            // A numeric id such as "123" gives Mcc(123); a non-numeric or empty id throws
            // NumberFormatException and is treated as a podcast when mediaType is "open_podcast",
            // otherwise as an audiobook.
            val mediaId = data.path("mediaId").asText("").toInt()
            PlaylistItem.Mcc(mediaId)
        } catch (e: NumberFormatException) {
            val podcastType = data.path("mediaType").asText("")

            if (podcastType == "open_podcast") {
                PlaylistItem.Podcast(data.path("mediaId").asText(""))
            } else {
                PlaylistItem.AudioBook(data.path("mediaId").asText(""))
            }
        }

        val isLive = data.path("isLive").asBoolean(false)
        val state = data.path("state").asText("")
        // A missing adBreak or type yields null, which marks the status as not an ad.
        val adType = data.path("adBreak").path("type").asText(null)
        val isAd = adType != null

        // Any state not listed, including an empty one, counts as paused; SEEKING and ENDED ignore
        // the ad flag.
        val playerState = when (state) {
            "LOADING" -> if (isAd) PlayerState.BufferingAd else PlayerState.BufferingContent
            "SEEKING" -> PlayerState.BufferingContent
            "ENDED" -> PlayerState.EndedContent
            "PLAYING" -> if (isAd) PlayerState.PlayingAd else PlayerState.PlayingContent
            else -> if (isAd) PlayerState.PausedAd else PlayerState.PausedContent
        }

        val durationInSeconds = data.path("duration").asDouble(0.0)
        // Current time is clamped to the duration: 130.5 s of 120 s gives 120000 ms. A missing
        // duration defaults to 0, so the position is then 0.
        val currentTimeInSeconds = min(data.path("currentTime").asDouble(0.0), durationInSeconds)

        val position = PlaybackPosition(
                position = (currentTimeInSeconds * 1000.0).toLong(),
                duration = (durationInSeconds * 1000.0).toLong(),
                isLive = isLive
        )

        val adState: AdState? = if (adType != null) {
            var adKind: AdState.Type = AdState.Type.preroll
            try {
                // valueOf needs the exact enum name; an unknown type keeps preroll and is reported
                // as an error.
                adKind = AdState.Type.valueOf(adType)
            } catch (e: IllegalArgumentException) {
                errorSubject.onNext(GoogleCastException("Exception while parseMessage", true, e))
            }
            val adIndex = data.path("adBreak").path("index").asInt(0)
            // Break durations arrive in seconds and become milliseconds: 30 gives 30000.
            val adTotalDurationMs = data.path("adBreak").path("totalDuration").asInt(0) * 1000
            val adPlayedDurationMs = data.path("adBreak").path("playedDuration").asInt(0) * 1000

            AdState(
                    id = adKind.name + adIndex,
                    kind = adKind,
                    totalDuration = position.duration.toInt(),
                    adBreakDuration = adTotalDurationMs,
                    adBreakPlayedDuration = adPlayedDurationMs,
                    clickable = false,
                    isSponsroll = adKind == AdState.Type.sponsroll,
                    isSkippable = true
            )
        } else {
            null
        }

        onStatus(CastStatus(playlistItem, playerState, position, adState))
    }

    private fun handleNoContent(root: JsonNode) {
        // isNull holds only for an explicit JSON null; a missing mediaId key gives a missing node,
        // which is not null, so it does not count as no content.
        if (root.path("mediaId").isNull) {
            onNoContentOnChromecast()
        }
    }

    private fun notifyPrerollsPlayed() {
        onPrerollsPlayed()
    }

    private fun sendMessage(json: String) {
        // Without a session the message is dropped without an error.
        if (castSession != null) {
            Log2.info("sendMessage: $json")
            try {
                val pendingResult = sendRaw(json)

                pendingResult?.then(object : ResultTransform<Status, Result>() {
                    override fun onSuccess(status: Status): PendingResult<Result>? {
                        if (!status.isSuccess) {
                            errorSubject.onNext(GoogleCastException("Exception sendMessage failed", true))
                        }
                        return null
                    }
                })
            } catch (e: Exception) {
                Log2.error(e, "xception while sendMessage")
                errorSubject.onNext(GoogleCastException("Exception while sendMessage ", true, e))
            }

        }
    }

    private fun sendRaw(json: String): PendingResult<Status>? {
        // Uses the same namespace as the message receiver; returns null when no session is held.
        return castSession?.sendMessage("urn:x-cast:fi.ruutu.chromecast", json)
    }

    private fun isVolumeKey(keyCode: Int): Boolean {
        return keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
                keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
    }

    fun removeCallback() {
        // Unregisters the discovery callback completely, unlike stopDiscovery.
        mediaRouter.removeCallback(callback)
    }

    fun pause() {
        try {
            val json = commands.buildPauseEvent()
            sendMessage(json)
        } catch (e: Exception) {
            errorSubject.onNext(GoogleCastException("Exception while pause", true, e))
        }
    }

    class CastCallback : MediaRouter.Callback()

    companion object
}
