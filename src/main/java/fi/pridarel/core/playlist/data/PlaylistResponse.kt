/*
 * Wraps one page of playlist entries with its next_token integer.
 */
package fi.pridarel.core.playlist.data

import androidx.annotation.Keep

@Keep
data class PlaylistResponse(
    val items: List<PlaylistEntry>,
    val next_token: Int
)
