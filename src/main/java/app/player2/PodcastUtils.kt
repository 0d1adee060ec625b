package app.player2

import app.playback2.MediaConfiguration
import com.google.android.exoplayer2.Timeline.Window

/**
 *
 * Gets current podcast state
 */
fun Window.getPodcastState(): PodcastState {
    return this.extractPodcastState()
}

/**
 *
 * Determines if the given media configuration is a podcast
 */
fun MediaConfiguration.isPodcast(): Boolean {
    return this.isPodcastMedia()
}


/**
 * When the window tag holds anything other than a PodcastState, including null, this returns one
 * of three zeros.
 */
@Suppress("DEPRECATION")
private fun Window.extractPodcastState(): PodcastState {
    return when (val data = tag) {
        is PodcastState -> data
        else -> PodcastState(
            0L,
            0L,
            0L
        )
    }
}

private fun MediaConfiguration.isPodcastMedia(): Boolean {
    // Both checks must pass: the media_type variable must be "podcast" and the playlist URL must
    // contain the given substring.
    return this.passthroughVariables2["media_type"] == "podcast" && this.streamUrl.contains("richie.fi")
}
