/*
 * A card that shows a poster image and a sticker, and plays a muted video over them once a video
 * URL is set. preparePlayer builds a player for the URL and schedules startPlayback 1500 ms later
 * on the main thread. releasePlayer stops and frees that player and removes the pending start. The
 * player listener fades the poster and sticker out when t0 is called with true and back in
 * otherwise.
 */
package fi.pridarel.ruutu2.views.widgets

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView

import androidx.media3.exoplayer.ExoPlayer

import fi.pridarel.ruutu2.R

import imageloading.displayImage
import imageloading.displayImages

import model.ImageType

class RuutuExoplayerImageView(context: Context, attrs: AttributeSet?) : RuutuCardView(context, attrs) {

    private val handler: Handler = Handler(Looper.getMainLooper())
    /**
     * When null, preparePlayer leaves the view without a player.
     */
    private var videoUrl: String? = ""
    private val posterImage: ImageView
    private val playerView: PlayerView
    private val stickerView: ImageView

    init {
        inflate(context, R.layout.card_layout_exoplayer_image, this)
        posterImage = findViewById(R.id.posterImage)
        playerView = findViewById(R.id.playerView)
        stickerView = findViewById(R.id.sticker)
    }

    fun loadImages(images: Map<ImageType, String>) {
        displayImages(posterImage, images)
    }

    fun setVideoUrl(url: String?) {
        videoUrl = url
    }

    private val playerListener = object : Player.Listener {
        // Each fade lasts 1500 ms and starts from the current alpha, so a quick toggle reverses
        // the fade partway through.
        override fun t0(playWhenReady: Boolean) {
            // Fade the poster and sticker out while the video plays, back in otherwise
            if (playWhenReady) {
                posterImage.animate().alpha(0.0f).setDuration(1500)
                stickerView.animate().alpha(0.0f).setDuration(1500)
            } else {
                posterImage.animate().alpha(1.0f).setDuration(1500)
                stickerView.animate().alpha(1.0f).setDuration(1500)
            }
        }
    }

    fun preparePlayer(): Player? {
        playerView.player = videoUrl?.let {
            ExoPlayer.Builder(context).build().also { exoPlayer ->
                exoPlayer.addListener(playerListener)
                // The media item is set but not prepared here, so loading waits for the delayed
                // start.
                exoPlayer.volume = 0.0f
                val mediaItem = MediaItem.fromUri(it)
                exoPlayer.setMediaItem(mediaItem)
            }
        }
        // Posted even when no player was built. In that case, startPlayback only makes the player
        // view visible.
        handler.postDelayed(playbackStartRunnable, 1500)
        return playerView.player
    }

    fun releasePlayer() {
        playerView.player?.stop()
        playerView.player?.release()
        playerView.setPlayer(null)
        // A null token removes every pending callback on this handler, including a start that has
        // not yet run.
        handler.removeCallbacksAndMessages(null)
    }

    private val playbackStartRunnable = Runnable {
        startPlayback()
    }

    private fun startPlayback() {
        playerView.player?.prepare()
        // The player view becomes visible only here, after the delay.
        playerView.visibility = View.VISIBLE
        playerView.player?.playWhenReady = true
    }

    fun setSticker(url: String) {
        displayImage(stickerView, url)
    }

}
