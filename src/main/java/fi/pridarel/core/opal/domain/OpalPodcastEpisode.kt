/*
 * Pairs an episode id and type with its attributes.
 */
package fi.pridarel.core.opal.domain

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class OpalPodcastEpisode(
    val id: String,
    val type: String,
    val attributes: OpalPodcastEpisodeAttributes
) : Serializable {
    /**
     * Built from the id on each read; it has no backing field, so it is not stored or serialized.
     */
    val shareUrl: String
        get() = "https://audio.example/episode/$id"
}
