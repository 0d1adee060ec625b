/*
 * Reads a typed action: each getter returns the value only when type equals its own key, and
 * otherwise returns null. The numeric getters parse value as an Int and also return null when it
 * is not a valid integer. The url, book, podcast and episode getters return the raw string
 * unchanged.
 */
package fi.pridarel.browsing.componentapi.domain

import androidx.annotation.Keep

@Keep
data class CapiContentAction(
    val type: String,
    val value: String
) {
    fun getSeriesId(): Int? {
        // The parse runs before the type check, so type "series_id" with value "12" yields 12
        // here, while getMovieId on the same action yields null.
        return runCatching { value.toInt() }.getOrNull().takeIf { type == "series_id" }
    }

    fun getStreamId(): Int? {
        return runCatching { value.toInt() }.getOrNull().takeIf { type == "stream_id" }
    }

    fun getMovieId(): Int? {
        return runCatching { value.toInt() }.getOrNull().takeIf { type == "movie_id" }
    }

    fun getVideoId(): Int? {
        return runCatching { value.toInt() }.getOrNull().takeIf { type == "video_id" }
    }

    fun getPageId(): Int? {
        return runCatching { value.toInt() }.getOrNull().takeIf { type == "page_id" }
    }

    fun getMediaId(): Int? {
        return runCatching { value.toInt() }.getOrNull().takeIf { type == "media_id" }
    }

    fun getUrl(): String? {
        return value.takeIf { type == "url" }
    }

    fun getAudioBookId(): String? {
        return value.takeIf { type == "book_id" }
    }

    fun getPodcastSeriesId(): String? {
        return value.takeIf { type == "podcast_id" }
    }

    fun getPodcastEpisodeId(): String? {
        return value.takeIf { type == "podcast_episode_id" }
    }
}
