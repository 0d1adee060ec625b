/*
 * Immutable record of video, parent and optional series IDs with a millisecond position.
 */
package fi.pridarel.ruutu2.repository

internal data class TrackEvent(
    val videoId: Int,
    val parentId: Int,
    val seriesId: Int?,
    val positionMs: Long,
)
