/*
 * Serializable podcast record of id, type and attributes. Its share link is rebuilt from the id on
 * every read.
 */
package fi.pridarel.core.opal.domain

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class OpalPodcast(
    val id: String,
    val type: String,
    val attributes: OpalPodcastAttributes,
) : Serializable {
    val shareUrl: String
        get() = "https://media.example/podcast-series/$id"
}
