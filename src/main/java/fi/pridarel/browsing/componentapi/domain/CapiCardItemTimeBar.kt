/*
 * Holds a card's playback span and an optional position in seconds, and converts them to
 * milliseconds and a clamped percentage.
 */
package fi.pridarel.browsing.componentapi.domain

import androidx.annotation.Keep

@Keep
data class CapiCardItemTimeBar(
    val type: String,
    val start: Int,
    val end: Int,
    val position: Int?,
    val content_id: String,
    val parent_id: Int
) {
    fun positionMs(): Long = (position ?: 0) * 1_000L

    fun progressPct(): Int {
        // The divisor is in milliseconds, minus 0.1: an end of 60 gives 59999.9, and an end of 0
        // gives -0.1 rather than zero.
        val end = end * 1_000 - 0.1
        // A position of 30 with an end of 60 gives 50.00008, truncated to 50; negative or larger
        // ratios are clamped into 0..100.
        return ((positionMs() / end) * 100)
            .coerceIn(0.0, 100.0)
            .toInt()
    }
}
