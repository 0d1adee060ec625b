package app.player2

import a8.c0_2
import fk.BaseAnalyticsTracker
import android.content.Context
import android.net.Uri
import app.backend.StreamException
import app.playback.PlaybackStateChange
import com.google.android.exoplayer2.u_2
import logging.Log2
import playback2.PlayerErrorException
import player.LoadContext
import y6.e_2

/**
 * Player for content without DRM: playlists, podcast episodes, and plain playlist URLs.
 */
class StandardPlayer(
    context: Context,
    exoPlayerInitHelper: PlayerInitHelper,
    pridarelEnv: BaseAnalyticsTracker
) : BaseExoPlayerPresenter(context, exoPlayerInitHelper, pridarelEnv) {

    override fun buildMediaSource(loadContext: LoadContext): c0_2 {

        val mediaXml = loadContext.mediaConfiguration
        // Order matters: a playlist takes precedence over a podcast episode.
        return when {
            mediaXml.isPlaylist() -> buildConcatenatedSource(loadContext)
            mediaXml.isPodcastEpisode() -> buildSingleMediaSource(loadContext)
            else -> {
                // A blank URL is reported, but the source is still built from it.
                if(mediaXml.playlistUrl.isBlank()) {
                    eventSubject.e(
                        PlayerErrorException(
                            StreamException.ErrorType.PlaybackError,
                            "Playlist Url is blank"
                        )
                    )
                }
                buildSourceForUri(loadContext, Uri.parse(mediaXml.playlistUrl), null)
            }
        }
    }

    override fun createPlayerInstance(loadContext: LoadContext) {
        val loadControl =
            if (isSupportedMediaType()) {
                PlayerLoadControls.highBufferLoadControl
            } else {
                PlayerLoadControls.defaultLoadControl
            }

        // Unlike DrmPlayer, repeated calls reuse the existing player silently. Only the volume
        // below is reapplied.
        if (player3 == null) {
            val audioAttributes = e_2.e_3()
                .f(1)
                .c(3)
                .a()
            setPlayer(
                if (!pridarelEnv.skipAudioAttributes()) {
                    u_2
                        .b_2(appContext, exoPlayerInitHelper.renderersFactory)
                        .t(exoPlayerInitHelper.dataSourceFactory)
                        .s(loadControl)
                        .r(audioAttributes, true)
                } else {
                    u_2
                        .b_2(appContext, exoPlayerInitHelper.renderersFactory)
                        .t(exoPlayerInitHelper.dataSourceFactory)
                        .s(loadControl)
                }.i()
            )
            player3?.X(this)
        }

        player3?.q(if (loadContext.muted) 0.0f else 1.0f)
    }

    override fun d0(i: Int) {
        // Uses -1 when there is no player, matching the initial videoSizeState.
        videoSizeState.setValue(PlaybackStateChange(i, player3?.o() ?: -1))
    }

    override fun isSourceMissing(): Boolean {
        // Depends only on the media type: anything other than a podcast episode counts as missing.
        return !this.loadContext.mediaConfiguration.isPodcastEpisode()
    }

    override fun setMediaSource(mediaSource: c0_2) {
        player3?.c(mediaSource, true)
        player3?.h0()
    }

    override fun stop() {
        Log2.i("resume")
        val progress = currentProgress

        // The result is ignored, so stop continues even after a finished item was handled.
        tryHandleFinished()

        val isAtStart = progress.isCompleted && progress.position == 0L
        if (isAtStart) {
            player3?.k()
        }

        // Posted, so it runs after applyResizeMode, and not at all when no container is set.
        contentContainer?.post { ensurePlayerView() }
        applyResizeMode(playbackMode)

        val isPlaying = player3?.L() ?: false
        if (!isPlaying) {
            player3?.t(true)
        }
    }

    override fun resetMediaSource() {
        val loadContext = this.loadContext
        // Without a channel id this reports an error and returns without touching the current
        // source.
        if (
            !loadContext.mediaConfiguration.hasChannelId()
        ) {
            eventSubject.e(
                PlayerErrorException(
                    StreamException.ErrorType.PlaybackError,
                    "No valid last media available"
                )
            )
            return
        }

        this.setMediaSource(buildMediaSource(loadContext))
        this.player3?.t(true)

        // Only one seek applies, checked in this order: live start time, then playlist start, then
        // content time.
        if (loadContext.mediaConfiguration.isLive()) {
            seekToStartTime(loadContext.startTime)
            return
        }

        if (loadContext.mediaConfiguration.isPlaylist()) {
            seekToPlaylistStart(loadContext)
            return
        }

        seekToContentTime(loadContext.startTime)
    }

}
