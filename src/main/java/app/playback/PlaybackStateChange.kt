package app.playback

/** A playback suppression reason with the player's playback state at that moment; -1 when unknown. */
data class PlaybackStateChange(val reason: Int, val state: Int)
