package app.player2

import app.playback2.MediaConfiguration
import com.google.android.exoplayer2.s3_2

/**
 *
 * Gets current podcast state
 */
fun s3_2.d_2.getPodcastState(): AnalyticsKey {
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
 * When d holds anything other than an AnalyticsKey, including null, this returns an AnalyticsKey
 * of three zeros.
 */
private fun s3_2.d_2.extractPodcastState(): AnalyticsKey {
    return when (val data = d) {
        is AnalyticsKey -> data
        else -> AnalyticsKey(
            0L,
            0L,
            0L
        )
    }
}

private fun MediaConfiguration.isPodcastMedia(): Boolean {
    // Both checks must pass: the media_type variable must be "podcast" and the playlist URL must
    // contain the given substring.
    return this.passthroughVariables2["media_type"] == "podcast" && this.playlistUrl.contains("richie.fi")
}
