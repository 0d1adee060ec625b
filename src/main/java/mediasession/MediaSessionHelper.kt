package mediasession

import android.app.Service
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import app.playback2.MediaConfiguration
import fi.pridarel.googlecast.service.PlaybackSnapshot
import hn.p_2
import player.PlayerState
import player.PlayerStateSets
import java.util.concurrent.TimeUnit

/**
 * Asks Glide for a 256 by 256 image of url. Each path passes one Bitmap to e() and then calls b():
 * the loaded image on success, fallbackImage when loading fails or the request throws
 * IllegalArgumentException.
 */
fun fetchBitmap(url: String, service: Service, fallbackImage: Bitmap): p_2<Bitmap> {
    return p_2.A { observableEmitter ->
        try {
            com.bumptech.glide.c_2.t(service)
                .d()
                .R0(url)
                .h0(256, 256)
                .c()
                .L0(object : p4.c_2<Bitmap>() {
                    override fun c(resource: Bitmap, transition: q4.c_2<in Bitmap>?) {
                        // Every path checks f() first, so nothing reaches the emitter once f()
                        // returns true.
                        if (!observableEmitter.f()) {
                            observableEmitter.e(resource)
                            observableEmitter.b()
                        }
                    }

                    override fun j(placeholder: Drawable?) {
                        if (!observableEmitter.f()) {
                            observableEmitter.e(fallbackImage)
                            observableEmitter.b()
                        }
                    }

                    // Left empty; the fallback is passed only from j and the catch block.
                    override fun g(placeholder: Drawable?) {
                    }
                })
        } catch (e: IllegalArgumentException) {
            if (!observableEmitter.f()) {
                observableEmitter.e(fallbackImage)
                observableEmitter.b()
            }
        }
    }
}

/**
 * Order matters: BufferingAd and BufferingContent are also in bufferingOrPlayingStates, so the
 * buffering check must run first. That leaves 2 for PlayingAd and PlayingContent only, and 3 for
 * paused and ended states. The numbers match the branches of updatePlaybackState: 0 none, 1
 * buffering, 2 playing, 3 paused.
 */
fun getStateCategory(playerState: PlayerState): Int {
    return when {
        playerState == PlayerState.NotLoaded -> 0
        PlayerStateSets.bufferingStates.contains(playerState) -> 1
        PlayerStateSets.bufferingOrPlayingStates.contains(playerState) -> 2
        else -> 3
    }
}

fun updateActiveState(mediaSession: MediaSessionCompat, snapshot: PlaybackSnapshot) {
    mediaSession.h(snapshot.notificationState != 0)
}

fun updateMetadata(mediaSession: MediaSessionCompat,
                   mediaConfiguration: MediaConfiguration,
                   streamBitmap: Bitmap?,
                   fallbackBitmap: Bitmap?) {
    val builder = MediaMetadataCompat.b_2()
    builder.d(MediaMetadataCompat.METADATA_KEY_TITLE, mediaConfiguration.title)
    builder.d(MediaMetadataCompat.METADATA_KEY_ARTIST, mediaConfiguration.description3)
    // Prefers streamBitmap over fallbackBitmap. A recycled Bitmap can no longer be drawn, so it is
    // skipped. With neither usable, no display icon is set.
    if (streamBitmap != null && !streamBitmap.isRecycled) {
        builder.b(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, streamBitmap)
    } else if (fallbackBitmap != null && !fallbackBitmap.isRecycled) {
        builder.b(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, fallbackBitmap)
    }
    builder.c(MediaMetadataCompat.METADATA_KEY_DURATION, TimeUnit.SECONDS.toMillis(mediaConfiguration.runtimeMs))
    mediaSession.m(builder.a())
}

fun updatePlaybackState(mediaSession: MediaSessionCompat, snapshot: PlaybackSnapshot) {
    val builder = PlaybackStateCompat.d_2()
    val notificationState = snapshot.notificationState
    val progress = snapshot.progress

    // 0 reports STATE_NONE at position 0 with no actions. Speed is 1 only while playing, so
    // buffering and paused states report a still position. A value outside 0 to 3 sets no state at
    // all.
    if (notificationState == 0) {
        builder.d(PlaybackStateCompat.STATE_NONE, 0L, 0f)
    } else {
        val actions = PlaybackStateCompat.ACTION_PLAY or
                PlaybackStateCompat.ACTION_PAUSE or
                PlaybackStateCompat.ACTION_PLAY_PAUSE or
                PlaybackStateCompat.ACTION_STOP
        when (notificationState) {
            1 -> builder.d(PlaybackStateCompat.STATE_BUFFERING, progress.position, 0f).c(actions)
            2 -> builder.d(PlaybackStateCompat.STATE_PLAYING, progress.position, 1f).c(actions)
            3 -> builder.d(PlaybackStateCompat.STATE_PAUSED, progress.position, 0f).c(actions)
        }
    }
    mediaSession.n(builder.b())
}
