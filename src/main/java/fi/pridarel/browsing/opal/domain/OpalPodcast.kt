/*
 * A serializable podcast record that pairs an id and type with its attributes and builds a share
 * link from the id.
 */
package fi.pridarel.browsing.opal.domain

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class OpalPodcast(
        val id: String,
        val type: String,
        val attributes: OpalPodcastAttributes
) : Serializable {
    val shareUrl: String
        get() = "https://podcasts.example/podcast-series/$id"
}
