/*
 * Holds one series record that Gson fills from JSON, mapping snake_case keys to properties through
 * the aliased SerializedName annotation. getImages picks a single image map from the media images,
 * turning each raw key into an ImageKey.
 */
package fi.pridarel.core.gatling.data

import androidx.annotation.Keep
import fk.ImageKey
import com.google.gson.annotations.SerializedName as JsonName

/**
 * Keep stops shrinking from removing or renaming these reflectively filled properties.
 */
@Keep
data class DynamicGatlingSeries(
    val agegroup: String,
    val description: String,
    val geoblocked: Int,
    @JsonName("has_videos") val hasVideos: HasVideos,
    val id: Int,
    val importance: Importance,
    val internalclass: Int,
    val internalsubclass: Int,
    val library: Any,
    val media: Media,
    val name: String,
    @JsonName("name_original") val nameOriginal: String,
    val premium: Int,
    @JsonName("sequence_reversed") val sequenceReversed: Int,
    @JsonName("social_media") val socialMedia: SocialMedia,
    val targets: List<String>,
    @JsonName("theme_ids") val themeIds: List<Any>,
    val themes: List<Any>,
    @JsonName("url_alias") val urlAlias: String,
    @JsonName("video_counts") val videoCounts: VideoCounts
) {
    // Square images take precedence over thumbnails.
    fun getImages(): Map<ImageKey, String> {
        val thumbnailImages = media.images.thumbnail?.mapKeys { ImageKey.create(it.key) }
        val squareImages = media.images.square?.mapKeys { ImageKey.create(it.key) }
        // A present square map wins even when empty, and the two maps are never merged: square
        // null with thumbnail {a=x} gives {ImageKey.create(a)=x}, and both null gives an empty
        // map.
        return (squareImages ?: thumbnailImages ?: emptyMap())
    }
}
