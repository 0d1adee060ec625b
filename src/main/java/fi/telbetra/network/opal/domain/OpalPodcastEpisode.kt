/*
 * Represents one podcast episode as id, type tag and attribute block.
 */
package fi.telbetra.network.opal.domain

import java.io.Serializable

class OpalPodcastEpisode(
    val id: String,
    val type: String,
    val attributes: OpalPodcastEpisodeAttributes
) : Serializable
