/*
 * Card showing a thumbnail and a sticker, which can also play a muted preview video over them.
 * Callers set the preview URL and then call preparePlayer. It builds an ExoPlayer for that URL and
 * posts a delayed runnable on the main thread, which prepares, reveals and starts the player view.
 * releasePlayer stops and frees the player and cancels any start still pending. The player
 * listener fades the thumbnail out while playback runs and back in when it stops, so the video
 * shows through.
 */
package fi.pridarel.ruutu2.views.widgets

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.ImageView
import app.image.loadImage
import app.image.loadImages
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.thirdpresence.ruutu.R
import fk.ImageKey

/**
 * Card that can
 * optionally be a player to play a promo content.
 * */
class RuutuCardWithPreview @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?
) : RuutuCardView(context, attrs) {

    private val promoPlayer: StyledPlayerView
    private val thumbnailImage: ImageView
    private val stickerImage: ImageView
    /**
     * A null value makes preparePlayer attach no player.
     */
    private var previewUrl: String? = ""
    /**
     * Handler on the main looper that holds the delayed start; releasePlayer removes every
     * callback posted to it.
     */
    val mHandler = Handler(Looper.getMainLooper())

    init {
        inflate(context, R.layout.image_with_preview, this)
        thumbnailImage = findViewById(R.id.thumbnail_image)
        promoPlayer = findViewById(R.id.promo_player)
        stickerImage = findViewById(R.id.sticker_image_large)
    }

    // Fades the thumbnail out while the preview plays and back in when it stops
    val listener = object : Player.Listener {
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            if (isPlaying) {
                thumbnailImage.animate().alpha(0.0f).setDuration(1500)
            } else {
                thumbnailImage.animate().alpha(1.0f).setDuration(1500)
            }
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            super.onPlaybackStateChanged(playbackState)
        }
    }

    /**
     * Runs 1500 ms after preparePlayer. With no player attached, the safe calls skip preparing and
     * playing, but the view is still made visible.
     */
    val runnable = Runnable {
        promoPlayer.player?.prepare()
        promoPlayer.visibility = VISIBLE
        promoPlayer.player?.playWhenReady = true
    }

    fun showImages(images: kotlin.collections.Map<ImageKey, String>) {
        loadImages(thumbnailImage, images)
    }

    fun setPreviewUrl(url: String?) {
        previewUrl = url
    }

    fun preparePlayer(): Player? {
        // A null previewUrl sets the view's player to null, and the start runnable is posted in
        // either case.
        promoPlayer.player = previewUrl?.let {
            val player = ExoPlayer.Builder(context)
                .build()
                .apply {
                    addListener(listener)
                    // Volume 0 keeps the preview silent.
                    volume = 0F
                }
            val mediaItem = MediaItem.fromUri(it)
            player.setMediaItem(mediaItem)
            player
        }
        mHandler.postDelayed(runnable, 1500)
        return promoPlayer.player
    }

    fun releasePlayer() {
        promoPlayer.player?.stop()
        promoPlayer.player?.release()
        promoPlayer.player = null
        // A null token removes all pending callbacks and messages, so a start that has not yet run
        // cannot reveal the view after release.
        mHandler.removeCallbacksAndMessages(null)
    }

    fun setSticker(url: String) {
        stickerImage.loadImage(url)
    }

}
