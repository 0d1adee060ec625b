package fi.pridarel.browsing.opal.domain

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Property names are part of the Java-serialized form, so renaming one breaks instances serialized
 * earlier.
 */
@Keep
data class OpalPodcastAttributes(
        val display_name: String,
        val description: String,
        val feed_url: String,
        val modified: String,
        val link: String?,
        val copyright: String?,
        val indexed: String,
        val publication_date: String,
        val url_alias: String,
        val image_cover: String
) : Serializable
