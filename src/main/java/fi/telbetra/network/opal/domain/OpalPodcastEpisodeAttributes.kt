/*
 * Serializable value holder for one podcast episode's attributes; podcast name and duration may be
 * null.
 */
package fi.telbetra.network.opal.domain

import java.io.Serializable

class OpalPodcastEpisodeAttributes(
    val display_name: String,
    val podcast_display_name: String?,
    val description: String,
    val podcast_id: String,
    val publication_date: String,
    val duration: Int?,
    val clip: Boolean,
    val image_cover: String
) : Serializable
