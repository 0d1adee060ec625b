/*
 * Models a video resource as an id, a type and nested Serializable attributes, with shortcuts for
 * library, id and clip status. Attributes derives movie, sports and original-name values from its
 * raw fields. OpalVideoImages keeps per-kind image maps whose string keys are converted through
 * Resolution.b on each call. Thumbnail lookup for a width builds a square Resolution, passes the
 * converted keys and it to Resolution.a, and reads the string stored under the key that comes
 * back.
 */
package fi.telbetra.network.opal.domain

import he.a_2 as Resolution
import java.io.Serializable

class OpalVideo(
    val id: String,
    val type: String,
    val attributes: Attributes,
) : Serializable {

    val library: String
        get() = attributes.library

    val videoId: String
        get() = id

    /**
     * Exact, case-sensitive match, so any other media_type value is treated as not a clip.
     */
    val isClip: Boolean
        get() = attributes.media_type == "video_clip"

    class Attributes(
        val categories: List<Category>,
        val created: String,
        val description: String,
        val display_name: String,
        val drm: String,
        val internal_class: Int,
        val library: String,
        val media: OpalVideoMedia,
        val media_type: String,
        val modified: String,
        val notification: String,
        val online_rights: List<OpalOnlineRights>,
        val runtime: Int,
        val episode_name_original: String?,
        val episode_display_name: String?,
        val series_display_name: String,
        val series_name_original: String?,
        val warning_symbols: List<String>,
    ) : Serializable {

        /**
         * Movie and sports are told apart only by the internal_class values 6 and 3; other values
         * are neither.
         */
        val isMovie: Boolean
            get() = internal_class == 6

        val isSports: Boolean
            get() = internal_class == 3

        /**
         * Falls back from episode to series to display name, e.g. null episode and series
         * originals give display_name.
         */
        val originalName: String
            get() = episode_name_original ?: series_name_original ?: display_name
    }

    class Category(
        val name: String,
        val term_name: String,
    ) : Serializable

    class OpalVideoImages(
        val main: Map<String, String>?,
        val logo: Map<String, String>?,
        val square: Map<String, String>?,
        val top_level_square: Map<String, String>?,
        val thumbnail: Map<String, String>?,
        val top_level_thumbnail: Map<String, String>?,
        val thumbnail_with_play_icon: Map<String, String>?
    ) : Serializable {

        /**
         * Keys are converted on every call; if two keys convert to equal values, mapKeys keeps the
         * later entry.
         */
        fun mainImages() = main?.mapKeys { (key, _) -> Resolution.b(key) }

        fun logoImages() = logo?.mapKeys { (key, _) -> Resolution.b(key) }

        fun squareImages() = square?.mapKeys { (key, _) -> Resolution.b(key) }

        fun thumbnailImages() = thumbnail?.mapKeys { (key, _) -> Resolution.b(key) }

        /**
         * Returns null when there is no thumbnail map, when Resolution.a gives null, or when the
         * chosen key has no entry.
         */
        fun findThumbnailForWidth(w: Int): String? {
            val thumbnails = thumbnailImages() ?: return null
            val resolutionClosestToRequestedWidth = Resolution.a(thumbnails.keys, Resolution(w, w))
            return resolutionClosestToRequestedWidth?.let { thumbnails[it] }
        }

    }

    class OpalVideoMedia(
        val images: OpalVideoImages,
    ) : Serializable
}
