/*
 * Represents one podcast series; shareUrl appends its id to a fixed podcast-series web address.
 */
package fi.telbetra.network.opal.domain

import java.io.Serializable

class OpalPodcast(
    val id: String,
    val type: String,
    val attributes: OpalPodcastAttributes
) : Serializable {
    val shareUrl: String
        get() = "https://podcasts.example/podcast-series/$id"
}
