package app.playback

data class PlaybackStateChange(val state: Int, val reason: Int)
