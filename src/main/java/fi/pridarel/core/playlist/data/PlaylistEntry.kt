/*
 * Models one played track; its description is empty for entries on the empty entry's channel, and
 * otherwise joins artist and song with a dash.
 */
package fi.pridarel.core.playlist.data

import androidx.annotation.Keep

@Keep
data class PlaylistEntry(
    val timestamp: Long,
    val date: String,
    val channel: Int,
    val artist: String,
    val song: String
) {
    val playlistDescription: String
        get() = if (channel == EMPTY_PLAYLIST_ENTRY.channel) "" else "$artist - $song"

    companion object {
        val EMPTY_PLAYLIST_ENTRY =
            PlaylistEntry(timestamp = 0L, date = "", channel = 0, artist = "", song = "")
    }
}
