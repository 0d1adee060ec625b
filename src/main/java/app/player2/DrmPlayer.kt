/*
 * Plays Widevine-protected streams through ExoPlayer. createPlayerInstance needs a successful
 * DrmToken: it keeps one license callback, checks Widevine support and builds the player, while
 * the provider prepares a DefaultDrmSessionManager per media item and releases the previous one.
 * release() drops this DRM state, and failures go out on eventSubject as PlayerErrorException
 * rather than being thrown.
 */
package app.player2

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.DrmSessionManager
import com.google.android.exoplayer2.drm.DrmSessionManagerProvider
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback
import com.google.android.exoplayer2.drm.UnsupportedDrmException
import com.google.android.exoplayer2.source.MediaSource as c0_2
import fk.BaseAnalyticsTracker
import android.content.Context
import android.net.Uri
import app.backend.StreamException
import com.google.android.exoplayer2.ExoPlayer
import fi.pridarel.core.gatling.data.DrmToken
import logging.Log2
import playback2.PlayerErrorException
import player.LoadContext
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.audio.AudioAttributes

class DrmPlayer(
    context: Context,
    exoPlayerInitHelper: PlayerInitHelper,
    pridarelEnv: BaseAnalyticsTracker
) : BaseExoPlayerPresenter(context, exoPlayerInitHelper, pridarelEnv) {

    /**
     * Latest manager from the provider; it is released when replaced or in release(), and null
     * makes isSourceMissing true.
     */
    private var mediaDrmSession: DefaultDrmSessionManager? = null
    /**
     * License callback, created on the first successful createPlayerInstance and shared by every
     * manager the provider builds until release().
     */
    private var drmSessionManager: HttpMediaDrmCallback? = null
    /**
     * Set only by setMediaSource; resetMediaSource replays it when a channel id exists.
     */
    private var currentMediaSource: c0_2? = null
    /**
     * A Success token supplies the URI; the held manager, null until the provider has run, goes to
     * buildSourceForUri.
     */
    override fun buildMediaSource(loadContext: LoadContext): c0_2 {

        val token = loadContext.drmToken
        val drmUri = Uri.parse(if (token is DrmToken.Success) token.mediaLocatorUrl else "")
        return buildSourceForUri(loadContext, drmUri, mediaDrmSession)
    }

    /**
     * Only a Success token yields a player; an Error token emits a PlaybackError and any other
     * token does nothing.
     */
    override fun createPlayerInstance(loadContext: LoadContext) {
        val token = loadContext.drmToken
        if (token is DrmToken.Success) {
            val loadControl =
                if (isVideoContent()) {
                    PlayerLoadControls.highBufferLoadControl
                } else {
                    PlayerLoadControls.defaultLoadControl
                }

            // An existing player is never replaced: the call emits a PlaybackError and returns, so
            // release() must come first.
            val player = player3
            if (player != null) {
                eventSubject.onNext(PlayerErrorException(StreamException.ErrorType.PlaybackError, "Reinitializing same DRM player again. Release contentplayer before calling this again"))
                return
            }

            if (drmSessionManager == null) {
                drmSessionManager =
                    HttpMediaDrmCallback(
                        token.widewineLicenseServerUrl,
                        DefaultHttpDataSource
                            .Factory()
                            .setUserAgent(System.getProperty("http.agent") ?: ""),
                    )
            }

            // This Widevine instance only probes support: on UnsupportedDrmException the error is
            // emitted and no player is built, otherwise it is released at once because the
            // provider opens its own per item.
            val drmSchemeRegistry =
                try {
                    FrameworkMediaDrm.newInstance(C.WIDEVINE_UUID)
                } catch (e: UnsupportedDrmException) {
                    eventSubject.onNext(
                        PlayerErrorException(
                            StreamException.ErrorType.PlaybackError,
                            "Failed to init DRM scheme. Device is not capable of playing Widevine.",
                            e
                        )
                    )
                    null
                } ?: return

            drmSchemeRegistry.release()

            val audioAttributes = AudioAttributes.Builder()
                .setUsage(1)
                .setContentType(3)
                .build()
            // Passing true lets ExoPlayer manage audio focus for this player.
            setPlayer(
                ExoPlayer
                    .Builder(context, exoPlayerInitHelper.renderersFactory)
                    .setLoadControl(loadControl)
                    .setTrackSelector(exoPlayerInitHelper.trackSelector)
                    .setAudioAttributes(audioAttributes, true)
                    .build()
            )
            player3?.addListener(this)
            // Muted loads start at volume 0.
            player3?.volume = (if (loadContext.muted) 0.0f else 1.0f)
            Log2.i("Player instance ready")
        } else if (token is DrmToken.Error) {
            eventSubject.onNext(
                PlayerErrorException(
                    StreamException.ErrorType.PlaybackError,
                    "Invalid Drm token: ${token.message ?: "null message"}"
                )
            )
        }
    }

    /**
     *
     * Builds a Widevine DRM session manager for each media item
     */

    override val drmSessionManagerProvider: DrmSessionManagerProvider get() = object : DrmSessionManagerProvider {
        // A new scheme instance is created for each media item. If Widevine is unavailable, the
        // error is emitted and the item gets DRM_UNSUPPORTED.
        override fun get(mediaItem: MediaItem): DrmSessionManager {
            val drmSchemeRegistry =
                try {
                    FrameworkMediaDrm.newInstance(C.WIDEVINE_UUID)
                } catch (e: UnsupportedDrmException) {
                        eventSubject.onNext(
                            PlayerErrorException(
                                StreamException.ErrorType.PlaybackError,
                                "Failed to init DRM scheme. Device is not capable of playing Widevine.",
                                e
                            )
                        )
                        null
                    }
            return if (drmSchemeRegistry == null) {
              DrmSessionManager.DRM_UNSUPPORTED
            } else {
                // Fall back to the L3 Widevine security level when the environment asks for it
                if (pridarelEnv.getOptions().useL3SecurityLevel()) {
                    drmSchemeRegistry.setPropertyString("securityLevel", "L3")
                }
                // The lambda ignores its UUID argument and returns the instance above; sessions
                // stay alive 350,000 ms (350 s) after release, and license requests use
                // drmSessionManager, so createPlayerInstance must have run first.
                DefaultDrmSessionManager.Builder()
                    .setUuidAndExoMediaDrmProvider(C.WIDEVINE_UUID) { _ ->
                        drmSchemeRegistry
                    }
                    .setSessionKeepaliveMs(350_000)
                    .build(drmSessionManager!!).also {
                        it.prepare()
                        // The new manager is prepared before the old one is released, leaving
                        // exactly one held after each call.
                        mediaDrmSession?.release()
                        mediaDrmSession = it
                    }
            }
        }
    }

    override fun isSourceMissing(): Boolean {
        return this.currentMediaSource == null || this.mediaDrmSession == null
    }

    /**
     * Clearing the callback means the next createPlayerInstance builds one from the new token's
     * license URL.
     */
    override fun release() {
        super.release()
        currentMediaSource = null
        drmSessionManager = null
        mediaDrmSession?.release()
        mediaDrmSession = null
    }

    /**
     * Stores the source first; without a player only the stored value changes.
     */
    override fun setMediaSource(mediaSource: c0_2) {
        currentMediaSource = mediaSource
        player3?.setMediaSource(currentMediaSource!!, true)
        player3?.prepare()
        Log2.i("mediasource ready")
    }

    /**
     * Resumes playback: if tryHandleFinished reports it handled the state, nothing else happens;
     * otherwise the view and resize mode are applied and playWhenReady is set when the player is
     * not already playing.
     */
    override fun stop() {
        Log2.i("resume")
        val progress = currentProgress

        val handled = tryHandleFinished()
        if (handled) return

        // Example: live content at position 0 jumps to the default position; live content at
        // 12,000 ms, or any non-live content, keeps its position.
        val isAtStart = progress.isLive && progress.position == 0L
        if (isAtStart) {
            player3?.seekToDefaultPosition()
        }

        ensurePlayerView()
        applyResizeMode(playbackMode)

        val isPlaying = player3?.isPlaying ?: false
        if (!isPlaying) {
            player3?.playWhenReady = true
        }
    }

    /**
     * Prefers the stored source when a channel id exists; otherwise an Error token is reported as
     * fatal and ends the call, and any other token is reported as NonFatal and a new source is
     * built.
     */
    override fun resetMediaSource() {
        Log2.i("Resetting mediasource")
        val loadContext = this.loadContext
        if (
            this.currentMediaSource != null &&
            loadContext.mediaConfiguration.hasChannelId()
        ) {
            setMediaSource(this.currentMediaSource!!)
            this.player3?.playWhenReady = true

            // Live media seeks to the start time and returns, so seekToContentTime only runs for
            // non-live media.
            if (loadContext.mediaConfiguration.isLive) {
                seekToStartTime(loadContext.startTime)
                return
            }
        } else {
            if (loadContext.drmToken is DrmToken.Error) {
                eventSubject.onNext(
                    PlayerErrorException(
                        StreamException.ErrorType.PlaybackError,
                        "DRM: No valid last media available"
                    )
                )
                return
            }

            eventSubject.onNext(
                PlayerErrorException(
                    StreamException.ErrorType.NonFatal,
                    "DRM: Falling back to possibly invalid mediasource"
                )
            )
            this.setMediaSource(buildMediaSource(loadContext))
            this.player3?.playWhenReady = true

            if (loadContext.mediaConfiguration.isLive) {
                seekToStartTime(loadContext.startTime)
                return
            }
        }

        seekToContentTime(loadContext.startTime)
    }
}
