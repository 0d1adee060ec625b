package fi.pridarel.ruutu2.repository

/**
 * Private to this file, so only code in this file can create it.
 */
private data class TrackEvent(
    val videoId: Int,
    val parentId: Int,
    val seriesId: Int?,
    val positionMs: Long,
)
