package playback

/**
 * Position and duration of playback in milliseconds.
 */
data class PlaybackPosition(val position: Long, val duration: Long, val isLive: Boolean)
