/*
 * Helpers that feed an Android MediaSessionCompat from player data. fetchBitmap loads artwork
 * through Glide as a one-item Observable that always completes, with the fallback image on
 * failure. updateMetadata writes title, artist, icon and duration into the session.
 * updatePlaybackState and updateActiveState both read a PlaybackSnapshot's notificationState: 0
 * means an inactive session with STATE_NONE, and 1, 2 and 3 mean buffering, playing and paused.
 * getStateCategory maps a PlayerState to 0 to 3 in that same order. The functions share no state
 * and can be called in any order.
 */
package mediasession

import android.app.Service
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import app.playback2.MediaConfiguration
import fi.pridarel.googlecast.service.PlaybackSnapshot
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import io.reactivex.Observable as p_2
import player.PlayerState
import player.PlayerStateSets
import java.util.concurrent.TimeUnit

/**
 * Asks Glide for a 256 by 256 image of url. Each path passes one Bitmap to onNext() and then calls onComplete():
 * the loaded image on success, fallbackImage when loading fails or the request throws
 * IllegalArgumentException.
 */
fun fetchBitmap(url: String, service: Service, fallbackImage: Bitmap): p_2<Bitmap> {
    // The Glide request starts on subscription, and each emit is guarded by isDisposed so nothing
    // reaches a subscriber that has already left.
    return p_2.create { observableEmitter ->
        try {
            // override plus centerCrop fills the whole 256 by 256 box and crops the overflow; for
            // example, a 512 by 1024 image scales to 256 by 512 and loses 128 pixels at top and
            // bottom.
            Glide.with(service)
                .asBitmap()
                .load(url)
                .override(256, 256)
                .centerCrop()
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        if (!observableEmitter.isDisposed) {
                            observableEmitter.onNext(resource)
                            observableEmitter.onComplete()
                        }
                    }

                    override fun onLoadFailed(placeholder: Drawable?) {
                        if (!observableEmitter.isDisposed) {
                            observableEmitter.onNext(fallbackImage)
                            observableEmitter.onComplete()
                        }
                    }

                    // Left empty; the fallback is passed only from onLoadFailed and the catch block.
                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })
        } catch (e: IllegalArgumentException) {
            // Only exceptions thrown while building or starting the request land here; load errors
            // arrive through onLoadFailed instead.
            if (!observableEmitter.isDisposed) {
                observableEmitter.onNext(fallbackImage)
                observableEmitter.onComplete()
            }
        }
    }
}

/**
 * The order of checks matters because sets overlap: BufferingAd and BufferingContent are in both
 * sets, so they give 1, not 2. PlayingAd and PlayingContent give 2, while paused and ended states
 * give 3.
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
    // The session is active for every state except 0.
    mediaSession.setActive(snapshot.notificationState != 0)
}

fun updateMetadata(mediaSession: MediaSessionCompat,
                   mediaConfiguration: MediaConfiguration,
                   streamBitmap: Bitmap?,
                   fallbackBitmap: Bitmap?) {
    val builder = MediaMetadataCompat.Builder()
    builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, mediaConfiguration.title)
    builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, mediaConfiguration.description3)
    // A stream bitmap that is not recycled wins over the fallback, and a recycled bitmap is
    // skipped. If neither is usable, no icon key is set.
    if (streamBitmap != null && !streamBitmap.isRecycled) {
        builder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, streamBitmap)
    } else if (fallbackBitmap != null && !fallbackBitmap.isRecycled) {
        builder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, fallbackBitmap)
    }
    // runtimeMs is converted from seconds to milliseconds, so 90 becomes 90000.
    builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, TimeUnit.SECONDS.toMillis(mediaConfiguration.runtimeMs))
    mediaSession.setMetadata(builder.build())
}

fun updatePlaybackState(mediaSession: MediaSessionCompat, snapshot: PlaybackSnapshot) {
    val builder = PlaybackStateCompat.Builder()
    val notificationState = snapshot.notificationState
    val progress = snapshot.progress

    // State 0 sets no actions, so the controls offer nothing.
    if (notificationState == 0) {
        builder.setState(PlaybackStateCompat.STATE_NONE, 0L, 0f)
    } else {
        // The same four actions are offered in every active state.
        val actions = PlaybackStateCompat.ACTION_PLAY or
                PlaybackStateCompat.ACTION_PAUSE or
                PlaybackStateCompat.ACTION_PLAY_PAUSE or
                PlaybackStateCompat.ACTION_STOP
        // Only playing uses speed 1. Values outside 1 to 3 set neither state nor actions.
        when (notificationState) {
            1 -> builder.setState(PlaybackStateCompat.STATE_BUFFERING, progress.position, 0f).setActions(actions)
            2 -> builder.setState(PlaybackStateCompat.STATE_PLAYING, progress.position, 1f).setActions(actions)
            3 -> builder.setState(PlaybackStateCompat.STATE_PAUSED, progress.position, 0f).setActions(actions)
        }
    }
    mediaSession.setPlaybackState(builder.build())
}
