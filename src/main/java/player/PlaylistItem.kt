package player

import java.io.Serializable

/** One entry of the play queue carried in a LoadContext: an MCC media id, an audiobook id or an open podcast id. */
sealed class PlaylistItem : Serializable {
    data class Mcc(val id: Int) : PlaylistItem()
    data class AudioBook(val id: String) : PlaylistItem()
    data class Podcast(val id: String) : PlaylistItem()
}
