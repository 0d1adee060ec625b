/*
 * Records how far one item was watched, timestamped at creation in epoch milliseconds by default.
 */
package app.playback2

import org.joda.time.Instant

data class HistoryContent(
    val contentId: String,
    val seriesId: String?,
    val watchedMs: Long,
    val finished: Boolean,
    val timeStamp: Long = Instant.now().millis
)
