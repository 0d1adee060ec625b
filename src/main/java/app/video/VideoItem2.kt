/*
 * Turns a JSON video listing into VideoItem2 objects and exposes each one as a ContentItem2 with
 * derived titles, date text, duration and rights and warning flags. Parsing runs from the public
 * parse(json) through JsonListParser to the node overload, which reads the "videos" array and
 * builds each entry with parseItem. All derived values are computed on each access from
 * constructor fields and cache nothing. Display titles come from buildDisplayTitle2, which depends
 * on fallbackTitle and the internalclass checks.
 */
package app.video

import fk.ImageKey
import app.time.TimeUtils as DateFormats
import app.consent.ListFilters
import app.time.JsonListParser
import app.time.TimeUtils
import com.fasterxml.jackson.databind.JsonNode
import fi.pridarel.core.cos.other.OnlineRights
import org.joda.time.DateTime

/**
 * Fields are filled positionally by parseItem, so the argument order there must match this
 * parameter list exactly.
 */
open class VideoItem2(
    val mediaId: Int,
    private val parentId: Int,
    override val seriesId: Int,
    private val season: Int,
    val episode: Int,
    private val internalclass: Int,
    private val episodeTitle: String,
    override val description: String,
    val name: String,
    val seriesTitle: String,
    val episode_name: String,
    private val video_duration: Int,
    private val runtimeMs: Long,
    private val images: Map<ImageKey, String>?,
    private val top_level_images: Map<ImageKey, String>,
    private val square_images: Map<ImageKey, String>,
    private val top_level_square_images: Map<ImageKey, String>,
    val media_type: String,
    private val channel: Int,
    private val agelimit: Int,
    private val warning_symbols: ArrayList<String>,
    private val online_rights: ArrayList<OnlineRights>,
    private val airtime: DateTime?,
    private val created: DateTime?,
    private val sequence: Int,
    val library: String?
)
: ContentItem2 {

    /**
     * Returns the series title alone, whereas displayTitle and displayName build the combined
     * episode title.
     */
    override val title: String
        get() = seriesTitle

    // Clips show their creation date, everything else the air time; streams show nothing.
    override val durationText: String
        get() {
            if ("video_stream" == media_type) return ""
            return if ("video_clip" == media_type) {
                val created = created ?: return ""
                DateFormats.dateTime(created)
            } else {
                val airtime = airtime ?: return ""
                DateFormats.dateTime(airtime)
            }
        }

    /**
     * Compares the raw internalclass value; a missing JSON field becomes -1 and matches neither
     * this check nor the class-three check.
     */
    val isInternalClassSix: Boolean
        get() = internalclass == 6

    /**
     * Class-three items prefer episode_name and all others prefer name; both fall back to
     * episodeTitle when the preferred text is blank.
     */
    val fallbackTitle: String
        get() = if (isInternalClassThree) {
            if (episode_name.isNotBlank()) episode_name else episodeTitle
        } else {
            if (name.isNotBlank()) name else episodeTitle
        }

    val isInternalClassThree: Boolean
        get() = internalclass == 3

    /**
     * Class six returns the bare fallback, class three the episode name, and every other class
     * prefixes the series title, e.g. seriesTitle "News", blank name and episodeTitle "Evening"
     * give "News - Evening", while a blank series title gives just "Evening".
     */
    fun buildDisplayTitle2(): String {
        return if (isInternalClassSix) {
            fallbackTitle
        } else if (isInternalClassThree) {
            if (episode_name.isNotBlank()) episode_name else episodeTitle
        } else {
            (if (seriesTitle.isBlank()) "" else "$seriesTitle - ") + fallbackTitle
        }
    }

    /**
     * Each warning flag is a membership test for one raw code in warning_symbols, so an empty list
     * makes all four flags false.
     */
    override fun isInternationallyRestricted(): Boolean {
        return warning_symbols.contains("4")
    }

    override fun isLocked(): Boolean {
        return warning_symbols.contains("2")
    }

    override fun isPremium(): Boolean {
        return warning_symbols.contains("1")
    }

    override val restricted: Boolean
        get() = warning_symbols.contains("3")

    override fun getOnlineRights(): List<OnlineRights> {
        return online_rights
    }

    /**
     * Checks every entry without stopping early and returns true if any entry is both free and
     * valid; an empty rights list returns false.
     */
    override fun hasValidFreeRights(): Boolean {
        var free = false
        for (rights in online_rights) {
            free = free or (rights.isFree() && rights.isValid())
        }
        return free
    }

    /**
     * Unlike hasValidFreeRights, this accepts any valid entry whether or not it is free.
     */
    fun hasValidRights(): Boolean {
        return getOnlineRights().any { it.isValid() }
    }

    /**
     * Keeps only the free entries and passes them with the prefix to OnlineRights.onlineRights;
     * formatPaidRights does the same with the paid entries.
     */
    fun formatFreeRights(prefix: String): String {
        return OnlineRights.onlineRights(
            prefix,
            ListFilters.filter(online_rights) { it.isFree() }
        )
    }

    fun formatPaidRights(prefix: String): String {
        return OnlineRights.onlineRights(
            prefix,
            ListFilters.filter(online_rights) { it.isPaid() }
        )
    }

    override val displayName: String
        get() = buildDisplayTitle2()

    /**
     * Same value as displayName; both rebuild the title on every read.
     */
    override val displayTitle: String
        get() = buildDisplayTitle2()

    override val videoId: Int
        get() = mediaId

    override val ageLimit: Int
        get() = agelimit

    /**
     * Streams report 0. Other types report the minute value that parseItem chose from runtime or
     * duration.
     */
    override val duration: Long
        get() = if ("video_stream" == media_type) 0L else video_duration.toLong()

    /**
     * Uses durationText, so the date shown follows the same clip, stream and other rules.
     */
    override fun toString(): String {
        return String.format("Video[%s, %s]", name, durationText)
    }

    companion object VideoParser {
        private fun parse(node: JsonNode): List<VideoItem2> {
            return JsonListParser.parseItemList(node.path("videos")) { parseItem(it) }
        }

        private fun parseItem(node: JsonNode): VideoItem2 {
            // runtime is given in seconds; the duration kept is in minutes
            val runtimeMs = node.path("runtime").asInt(0) * 1000L
            // Example: runtime 150 gives 150000 ms, which becomes 2 minutes after integer
            // division. A runtime under 60 seconds therefore gives 0, and the "duration" field is
            // used only when runtime is missing or not positive.
            val duration = if (runtimeMs > 0L) (runtimeMs / 60000).toInt() else node.path("duration").asInt(0)
            val libraryValue = node.path("library").asText("")
            val parentSyndicationId = node.path("parent_syndication_node_id").asInt(-1)
            val parentEpisodeId = node.path("parent_episode_id").asInt(-1)
            // The syndication parent wins unless it is missing (-1), in which case the episode
            // parent is used, which may also be -1.
            val parentId = if (parentSyndicationId != -1) parentSyndicationId else parentEpisodeId
            val id = node.path("id").asInt(-1)
            val seriesId = node.path("series_id").asInt(-1)
            val season = node.path("season").asInt(-1)
            val episode = node.path("episode").asInt(-1)
            val internalClass = node.path("internalclass").asInt(-1)
            val title = node.path("title").asText("")
            val description = node.path("description").asText("")
            val name = node.path("name").asText("")
            val series = node.path("series").asText("")
            val episodeName = node.path("episode_name").asText("")
            // The four image maps are read from sibling keys under media_v3.images.
            val thumbnails = TimeUtils.parseSizeMap(
                node.path("media_v3").path("images").path("thumbnail")
            )
            val topLevelThumbnails = TimeUtils.parseSizeMap(
                node.path("media_v3").path("images").path("top_level_thumbnail")
            )
            val squareImages = TimeUtils.parseSizeMap(
                node.path("media_v3").path("images").path("square")
            )
            val topLevelSquareImages = TimeUtils.parseSizeMap(
                node.path("media_v3").path("images").path("top_level_square")
            )
            val mediaType = node.path("media_type").asText("")
            val channel = node.path("channel").asInt(0)
            val ageLimit = node.path("agelimit").asInt(0)
            // Symbols are kept as text, so the flag checks above compare strings such as "1", not
            // numbers.
            val warningSymbols = JsonListParser.parseItemList(node.path("warning_symbols")) { n -> n.asText("") }
            val onlineRights = JsonListParser.parseItemList(node.path("online_rights")) { OnlineRights.parseItem(it) }
            // A missing date field is passed as an empty string to parseDateTime, and durationText
            // treats a null result as no date.
            val airtime = DateFormats.parseDateTime(node.path("airtime").asText(""))
            val created = DateFormats.parseDateTime(node.path("created").asText(""))
            val sequence = node.path("sequence").asInt(-1)
            // A blank library value becomes null, so callers only need to check for null and never
            // for an empty string.
            val library = if (libraryValue.isNotBlank()) libraryValue else null
            return VideoItem2(
                id,
                parentId,
                seriesId,
                season,
                episode,
                internalClass,
                title,
                description,
                name,
                series,
                episodeName,
                duration,
                runtimeMs,
                thumbnails,
                topLevelThumbnails,
                squareImages,
                topLevelSquareImages,
                mediaType,
                channel,
                ageLimit,
                warningSymbols,
                onlineRights,
                airtime,
                created,
                sequence,
                library
            )
        }

        /**
         * Entry point for raw JSON. The lambda hands the parsed node to the private overload,
         * which reads its "videos" array.
         */
        fun parse(json: String): List<VideoItem2> {
            return JsonListParser.parse(json) { parse(it) }
        }
    }
}
