package player

import java.io.Serializable

/** One entry of the play queue carried in a LoadContext. */
sealed class PlaylistItem : Serializable
