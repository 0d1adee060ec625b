package app.player2

/** Book-wide range of one playlist part, carried as the MediaItem tag (milliseconds). */
data class PodcastState(val startMs: Long, val endMs: Long, val totalDurationMs: Long)
