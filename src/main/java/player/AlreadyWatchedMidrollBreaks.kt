package player

import ads.AdBreak
import java.io.Serializable

/**
 * Midroll ad breaks that have already been watched.
 */
data class AlreadyWatchedMidrollBreaks(
    val breaks: List<AdBreak>
) : Serializable
