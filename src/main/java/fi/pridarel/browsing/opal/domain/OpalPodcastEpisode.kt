/*
 * A serializable episode record that holds an id, a type and attributes, and builds its share link
 * by appending the id to a fixed episode path.
 */
package fi.pridarel.browsing.opal.domain

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class OpalPodcastEpisode(
        val id: String,
        val type: String,
        val attributes: OpalPodcastEpisodeAttributes
) : Serializable {
    val shareUrl: String
        get() = "https://podcasts.example/episode/$id"
}
