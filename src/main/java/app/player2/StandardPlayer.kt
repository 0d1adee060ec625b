/*
 * Plays media without a DRM session manager and picks the source by content kind: audiobooks
 * become a playlist, podcast episodes a single source, and everything else a URI source.
 * createPlayerInstance builds the player once and then reuses it, applying the mute setting on
 * every call. resetMediaSource rebuilds the source and chooses the start position.
 */
package app.player2

import com.google.android.exoplayer2.source.MediaSource as c0_2
import fk.BaseAnalyticsTracker
import android.content.Context
import android.net.Uri
import app.backend.StreamException
import app.playback.PlaybackStateChange
import com.google.android.exoplayer2.ExoPlayer
import logging.Log2
import playback2.PlayerErrorException
import player.LoadContext
import com.google.android.exoplayer2.audio.AudioAttributes

class StandardPlayer(
    context: Context,
    exoPlayerInitHelper: PlayerInitHelper,
    pridarelEnv: BaseAnalyticsTracker
) : BaseExoPlayerPresenter(context, exoPlayerInitHelper, pridarelEnv) {

    override fun buildMediaSource(loadContext: LoadContext): c0_2 {

        val mediaXml = loadContext.mediaConfiguration
        return when {
            mediaXml.isAudiobook -> buildPlaylistMediaSource(loadContext)
            mediaXml.isPodcastEpisode -> buildSingleMediaSource(loadContext)
            else -> {
                // A blank URL is reported on eventSubject before the URI source is built.
                if(mediaXml.streamUrl.isBlank()) {
                    eventSubject.onNext(
                        PlayerErrorException(
                            StreamException.ErrorType.PlaybackError,
                            "Playlist Url is blank"
                        )
                    )
                }
                buildSourceForUri(loadContext, Uri.parse(mediaXml.streamUrl), null)
            }
        }
    }

    override fun createPlayerInstance(loadContext: LoadContext) {
        val loadControl =
            if (isVideoContent()) {
                PlayerLoadControls.highBufferLoadControl
            } else {
                PlayerLoadControls.defaultLoadControl
            }

        // A player is built only when none exists. skipAudioAttributes drops the audio attributes
        // together with the audio-focus handling.
        if (player3 == null) {
            val audioAttributes = AudioAttributes.Builder()
                .setUsage(1)
                .setContentType(3)
                .build()
            setPlayer(
                if (!pridarelEnv.skipAudioAttributes()) {
                    ExoPlayer
                        .Builder(context, exoPlayerInitHelper.renderersFactory)
                        .setTrackSelector(exoPlayerInitHelper.trackSelector)
                        .setLoadControl(loadControl)
                        .setAudioAttributes(audioAttributes, true)
                } else {
                    ExoPlayer
                        .Builder(context, exoPlayerInitHelper.renderersFactory)
                        .setTrackSelector(exoPlayerInitHelper.trackSelector)
                        .setLoadControl(loadControl)
                }.build()
            )
            player3?.addListener(this)
        }

        // This runs on every call, so a reused player picks up the new mute setting.
        player3?.volume = (if (loadContext.muted) 0.0f else 1.0f)
    }

    /**
     * Pairs the suppression reason with the current playback state, using -1 as the state when
     * there is no player.
     */
    override fun onPlaybackSuppressionReasonChanged(i: Int) {
        videoSizeState.value = PlaybackStateChange(i, player3?.playbackState ?: -1)
    }

    /**
     * Depends only on the configuration: true for anything but a podcast episode, whatever source
     * was set.
     */
    override fun isSourceMissing(): Boolean {
        return !this.loadContext.mediaConfiguration.isPodcastEpisode
    }

    override fun setMediaSource(mediaSource: c0_2) {
        player3?.setMediaSource(mediaSource, true)
        player3?.prepare()
    }

    /**
     * Resumes playback; the tryHandleFinished result is ignored, so the resume steps always
     * follow. ensurePlayerView is posted to the container's queue and is skipped when no container
     * is set.
     */
    override fun stop() {
        Log2.i("resume")
        val progress = currentProgress

        tryHandleFinished()

        val isAtStart = progress.isLive && progress.position == 0L
        if (isAtStart) {
            player3?.seekToDefaultPosition()
        }

        contentContainer?.post { ensurePlayerView() }
        applyResizeMode(playbackMode)

        val isPlaying = player3?.isPlaying ?: false
        if (!isPlaying) {
            player3?.playWhenReady = true
        }
    }

    /**
     * Needs a channel id, else a PlaybackError ends the call; the source is always rebuilt.
     * Example: live media seeks to the start time, a non-live audiobook to the playlist start, and
     * other media to the content start time.
     */
    override fun resetMediaSource() {
        val loadContext = this.loadContext
        if (
            !loadContext.mediaConfiguration.hasChannelId()
        ) {
            eventSubject.onNext(
                PlayerErrorException(
                    StreamException.ErrorType.PlaybackError,
                    "No valid last media available"
                )
            )
            return
        }

        this.setMediaSource(buildMediaSource(loadContext))
        this.player3?.playWhenReady = true

        if (loadContext.mediaConfiguration.isLive) {
            seekToStartTime(loadContext.startTime)
            return
        }

        if (loadContext.mediaConfiguration.isAudiobook) {
            seekToPlaylistStart(loadContext)
            return
        }

        seekToContentTime(loadContext.startTime)
    }

}
