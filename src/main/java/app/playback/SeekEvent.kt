/*
 * Seek state, with previous and next positions in milliseconds that default to zero.
 */
package app.playback

data class SeekEvent(
    val seeking: Boolean,
    val previousMs: Long = 0L,
    val nextMs: Long = 0L
)
