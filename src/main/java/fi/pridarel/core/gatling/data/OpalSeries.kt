/*
 * Holds one series record as Gson reads it: SerializedName maps the JSON's snake_case keys onto
 * camelCase properties. The images getter turns the raw media image maps into maps keyed by
 * ImageKey.
 */
package fi.pridarel.core.gatling.data

import androidx.annotation.Keep
import fk.ImageKey
import com.google.gson.annotations.SerializedName

/**
 * Keep stops code shrinking from removing or renaming these members, which Gson finds by
 * reflection.
 */
@Keep
data class OpalSeries(
    val agegroup: String,
    val description: String,
    val geoblocked: Int,
    @SerializedName("has_videos")
    val hasVideos: HasVideos,
    val id: Int,
    val importance: Importance,
    val internalclass: Int,
    val internalsubclass: Int,
    val library: Any,
    val media: Media,
    val name: String,
    @SerializedName("name_original")
    val nameOriginal: String,
    val premium: Int,
    val products: List<Any>,
    @SerializedName("sequence_reversed")
    val sequenceReversed: Int,
    @SerializedName("series_group_ids")
    val seriesGroupIds: Any,
    @SerializedName("single_season_series")
    val singleSeasonSeries: Any,
    @SerializedName("social_media")
    val socialMedia: SocialMedia,
    val targets: List<String>,
    @SerializedName("theme_ids")
    val themeIds: List<Any>,
    val themes: List<Any>,
    @SerializedName("url_alias")
    val urlAlias: String,
    @SerializedName("video_counts")
    val videoCounts: VideoCounts
) {
    // Square images win over thumbnails; empty when neither is present.
    val images: Map<ImageKey, String>
        get() {
            // No backing field, so both maps are rebuilt on every read, even when the square map
            // is the one returned.
            val thumbnails = media.images.thumbnail?.mapKeys { ImageKey.from(it.key) }
            // If two raw keys yield the same ImageKey, mapKeys keeps the later entry.
            val square = media.images.square?.mapKeys { ImageKey.from(it.key) }
            return square ?: thumbnails ?: emptyMap()
        }
}
