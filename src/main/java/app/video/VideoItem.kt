/*
 * Builds episode items from JSON and exposes each one as a Programme. parseVideoItems hands the
 * text to JsonListParser.parse, and parseEpisodeList takes the "episodes" array from the resulting
 * node. Each element of that array goes through parseVideoItem, which fills every constructor
 * field and substitutes defaults for missing keys. The display name, the flags, the date text and
 * the playability are all recomputed on each read from the constructor values.
 */
package app.video

import fk.ImageKey
import app.time.TimeUtils as DateFormats
import app.time.JsonListParser
import app.time.TimeUtils
import com.fasterxml.jackson.databind.JsonNode
import fi.pridarel.core.cos.other.OnlineRights
import org.joda.time.DateTime
import org.apache.commons.lang3.StringUtils

class VideoItem(
    val id: Int,
    override val readyVideoId: Int,
    private val parentId: Int,
    override val seriesId: Int,
    val seasonNumber: Int,
    val episode: Int,
    private val internalclass: Int,
    private val description: String,
    val fullName: String,
    private val seriesName: String,
    private val runtimeInMs: Long,
    private val images: Map<ImageKey, String>,
    private val toplevelImages: Map<ImageKey, String>,
    private val agelimit: Int,
    private val warningSymbols: List<String>,
    override val onlineRights: List<OnlineRights>,
    private val sequence: Int,
    private val library: String?,
) : Programme {

    override val ageLimit: Int
        get() = agelimit

    override val description2: String
        get() = description

    /**
     * Each flag checks warningSymbols for one exact string, so an empty list makes isLocked,
     * isPremium, isRestricted and isHidden all false.
     */
    override val isLocked: Boolean
        get() = warningSymbols.contains("2")

    override val isPremium: Boolean
        get() = warningSymbols.contains("1")

    /**
     * At least one right must be both free and valid. An empty rights list gives false.
     */
    override fun hasFreeRights(): Boolean =
        onlineRights.any { it.isFree() && it.isValid() }

    /**
     * internalclass 3 shows the series name alone, and 6 shows the full name alone. Any other
     * value, including the parse default of -1, combines the two names. For example, "News" and
     * "Evening" give "News - Evening", and an empty series name gives just "Evening".
     */
    override val displayName: String
        get() = if (internalclass == 3) {
            seriesName
        } else if (internalclass == 6) {
            fullName
        } else if (StringUtils.isEmpty(this.seriesName))
            this.fullName
        else
            "${this.seriesName} - ${this.fullName}"

    /** The widest thumbnail, or null without one. */
    val imageUrl: String?
        get() = images.maxByOrNull { it.key.width }?.value

    override val isRestricted: Boolean
        get() = warningSymbols.contains("4")

    override val isHidden: Boolean
        get() = warningSymbols.contains("3")

    override val name: String
        get() = displayName

    override val durationMillis: Long
        get() = runtimeInMs

    override val dateText: String
        get() {
            // This keeps the earliest from time across all rights by replacing the candidate
            // whenever the current one is after it. When there are no rights, the result is an
            // empty string.
            var dateTime: DateTime? = null
            for (rights in onlineRights) {
                if (dateTime == null || dateTime.isAfter(rights.from)) {
                    dateTime = rights.from
                }
            }
            return if (dateTime != null) DateFormats.dateTime(dateTime) else ""
        }

    override val title: String
        get() = seriesName

    fun hasValidRights(): Boolean {
        // Any valid right counts here, whether it is free or paid.
        return onlineRights.firstOrNull { it.isValid() } != null
    }

    val isPlayable: Boolean
        get() = readyVideoId > 0 && hasValidRights()

    fun getPaidRightsText(prefix: String): String {
        // Only the paid rights are passed to the shared formatter, together with the caller's
        // prefix.
        return OnlineRights.onlineRights(prefix, onlineRights.filter { it.isPaid() })
    }

    fun getFreeRightsText(prefix: String): String {
        // Only the free rights are passed to the formatter. A right can be both free and valid, so
        // it may also count toward hasFreeRights.
        return OnlineRights.onlineRights(prefix, onlineRights.filter { it.isFree() })}

    companion object {
        private fun parseEpisodeNumber(episodeObject: JsonNode): Int {
            // Falls back to "episode_number" when "episode" is missing
            var episodeNumber = episodeObject.path("episode").asInt(-1)
            // An explicit -1 in "episode" also triggers this fallback. When both keys are missing,
            // the result is -1.
            if (episodeNumber == -1) episodeNumber = episodeObject.path("episode_number").asInt(-1)
            return episodeNumber
        }

        private fun parseEpisodeList(episodesArrayNode: JsonNode): List<VideoItem> {
            return JsonListParser.parseItemList(episodesArrayNode.path("episodes")) { parseVideoItem(it) }
        }

        private fun parseVideoItem(episodeObjectNode: JsonNode): VideoItem {
            // The runtime is in seconds. Multiplying by 1000L widens the value to Long before
            // scaling, so 3600 becomes 3,600,000 without Int overflow. A missing runtime gives 0.
            val runtimeInMs = episodeObjectNode.path("runtime").asInt(0) * 1000L
            // A blank or missing library is stored as null rather than as a blank string.
            val library = episodeObjectNode.path("library").asText("")
            // The defaults for missing fields are -1 for ids, sequence and the series, season and
            // episode numbers, 0 for ready_video and agelimit, and "" for text fields.
            return VideoItem(
                id = episodeObjectNode.path("id").asInt(-1),
                readyVideoId = episodeObjectNode.path("ready_video").asInt(0),
                parentId = episodeObjectNode.path("parent_syndication_node_id").asInt(-1),
                seriesId = episodeObjectNode.path("series_id").asInt(-1),
                seasonNumber = episodeObjectNode.path("season_number").asInt(-1),
                episode = parseEpisodeNumber(episodeObjectNode),
                internalclass = episodeObjectNode.path("internalclass").asInt(-1),
                description = episodeObjectNode.path("description").asText(""),
                fullName = episodeObjectNode.path("full_name").asText(""),
                seriesName = episodeObjectNode.path("series_name").asText(""),
                runtimeInMs = runtimeInMs,
                images = TimeUtils.parseSizeMap(episodeObjectNode.path("media_v3").path("images").path("thumbnail")),
                toplevelImages = TimeUtils.parseSizeMap(
                    episodeObjectNode.path("media_v3").path("images").path("top_level_thumbnail")
                ),
                agelimit = episodeObjectNode.path("agelimit").asInt(0),
                warningSymbols = JsonListParser.parseItemList(episodeObjectNode.path("warning_symbols")) { n -> n.asText("") },
                onlineRights = JsonListParser.parseItemList(episodeObjectNode.path("online_rights")) { OnlineRights.parseItem(it) },
                sequence = episodeObjectNode.path("sequence").asInt(-1),
                library = if (library.isBlank()) null else library,
            )
        }

        fun parseVideoItems(json: String): List<VideoItem> {
            return JsonListParser.parse(json) { parseEpisodeList(it) }
        }
    }
}
