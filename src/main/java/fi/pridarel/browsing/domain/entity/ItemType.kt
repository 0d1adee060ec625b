/*
 * Lists the kinds of item a target can point to. It maps each kind to the query-parameter name for
 * its id and to the bookmark category it belongs to, if any.
 */
package fi.pridarel.browsing.domain.entity

import androidx.annotation.Keep
import bookmarks.BookmarkType
import kotlinx.serialization.Serializable

@Keep
@Serializable
enum class ItemType {

    AUDIO,
    MEDIA,
    RADIO,
    SERIES,
    PODCAST,
    PODCAST_EPISODE,
    URL,
    PAGE,
    PODCAST_CATEGORY,
    PODCAST_CATEGORY_ID,
    VIDEO,
    LIVE,
    GRID,
    MOVIE,
    FAST,
    CHANNEL,
    STREAM,
    NONE,
    SUPLA_SERIES_RSS,
    SEARCH;

    /**
     * The name is usually the lowercase kind plus an _id suffix, but not always: RADIO gives
     * radio_channel_id, and URL, PODCAST_CATEGORY and SUPLA_SERIES_RSS get no suffix.
     */
    fun toQueryParam() = when (this) {
        AUDIO -> "audio_id"
        MEDIA -> "media_id"
        RADIO -> "radio_channel_id"
        SERIES -> "series_id"
        PODCAST -> "podcast_id"
        PODCAST_EPISODE -> "podcast_episode_id"
        URL -> "url"
        PAGE -> "page_id"
        PODCAST_CATEGORY -> "podcast_category"
        PODCAST_CATEGORY_ID -> "podcast_category_id"
        VIDEO -> "video_id"
        LIVE -> "live_id"
        GRID -> "grid_id"
        MOVIE -> "movie_id"
        CHANNEL -> "channel_id"
        STREAM -> "stream_id"
        FAST -> "fast_id"
        // NONE maps to no parameter name.
        NONE -> ""
        SUPLA_SERIES_RSS -> "supla_series_rss"
        SEARCH -> "search_id"
    }

    /**
     * Only series, podcasts, RSS series, podcast episodes, videos and movies get a bookmark
     * category. Every other kind maps to BookmarkType.NONE.
     */
    fun toBookMarkType(): BookmarkType {
        return when (this) {
            MEDIA -> BookmarkType.NONE
            AUDIO -> BookmarkType.NONE
            RADIO -> BookmarkType.NONE
            SERIES -> BookmarkType.SERIES
            PODCAST -> BookmarkType.PODCAST
            // An RSS series is bookmarked as a podcast, not as SERIES.
            SUPLA_SERIES_RSS -> BookmarkType.PODCAST
            PODCAST_EPISODE -> BookmarkType.PODCAST_EPISODE
            PAGE -> BookmarkType.NONE
            PODCAST_CATEGORY -> BookmarkType.NONE
            PODCAST_CATEGORY_ID -> BookmarkType.NONE
            // Videos and movies both count as episodes for bookmarks.
            VIDEO -> BookmarkType.EPISODE
            LIVE -> BookmarkType.NONE
            GRID -> BookmarkType.NONE
            MOVIE -> BookmarkType.EPISODE
            NONE -> BookmarkType.NONE
            SEARCH -> BookmarkType.NONE
            CHANNEL -> BookmarkType.NONE
            STREAM -> BookmarkType.NONE
            FAST -> BookmarkType.NONE
            URL -> BookmarkType.NONE
            else -> BookmarkType.NONE
        }
    }
}
