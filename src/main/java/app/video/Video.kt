/*
 * Parses the "video_streams" array of a JSON response into Video objects and answers timing and
 * rights questions about each one. Each video keeps two time windows. The content interval comes
 * from event times, or content times as fallback, and drives live status, duration and sort order.
 * The stream window decides whether playback is active. Playability needs both a positive ready
 * video id and an active stream window, and free access needs at least one right that is both free
 * and valid.
 */
package app.video

import fk.ImageKey
import com.fasterxml.jackson.databind.JsonNode
import fi.pridarel.core.cos.other.OnlineRights
import app.time.JsonListParser
import app.time.parseSizeMap
import org.joda.time.DateTime
import org.joda.time.Interval
import app.time.TimeUtils

class Video(
  val id: Int,
  override val seriesId: Int,
  val contentStartTime: DateTime,
  private val contentEndTime: DateTime,
  private val streamStart: DateTime,
  private val streamEnd: DateTime,
  override val title: String,
  private val description: String,
  private val seriesName: String,
  private val images: Map<ImageKey, String>,
  override val readyVideoId: Int,
  override val onlineRights: List<OnlineRights>,
  private val internalClass: Int,
  private val themeIds: List<Int>,
) : Comparable<Video>, Programme {
  /**
   * Rebuilt on each access, and Joda rejects an end before the start with
   * IllegalArgumentException. Example: 10:00 to 11:30 gives durationMillis 5,400,000.
   */
  private val contentInterval: Interval
    get() = Interval(contentStartTime, contentEndTime)

  override val isLocked: Boolean
    get() = false

  override val isPremium: Boolean
    get() = false

  /**
   * Every right is visited through a non-short-circuit or; the result is true if any one is both
   * free and valid, and false for an empty list.
   */
  override fun hasFreeRights(): Boolean {
    var hasRights = false
    for (onlineRights in onlineRights) {
      hasRights = hasRights or (onlineRights.isFree() && onlineRights.isValid())
    }
    return hasRights
  }

  /**
   * Orders by content start only, so two videos starting at the same instant compare as 0 while
   * equals stays reference identity.
   */
  override fun compareTo(other: Video): Int {
    return contentStartTime.compareTo(other.contentStartTime)
  }

  /**
   * Joda's containsNow includes the start, excludes the end and reads Joda's current time, not
   * TimeUtils.now as isStreamActive does.
   */
  val isLive: Boolean
    get() = contentInterval.containsNow()

  override val dateText: String
    get() = formatStartDate()

  override val durationMillis: Long
    get() = contentInterval.toDurationMillis()

  override val name: String
    get() = title

  /**
   * The parser defaults a missing ready_video_id to 0, which this check treats as not ready.
   */
  val isReadyToPlay: Boolean
    get() = readyVideoId > 0 && isStreamActive

  /**
   * -1 means no age limit.
   */
  override val ageLimit: Int
    get() = -1

  val isSpecialType: Boolean
    get() = internalClass == 3

  override val isRestricted: Boolean
    get() = false

  override val displayName: String
    get() = title

  fun formatStartDate(): String {
    return TimeUtils.dateTime(contentStartTime)
  }

  /**
   * Both bounds are strict, so at exactly streamStart or streamEnd the stream counts as inactive.
   */
  val isStreamActive: Boolean
    get() {
      val serverTime = TimeUtils.now()
      return serverTime.isAfter(streamStart) && serverTime.isBefore(streamEnd)
    }

  override fun toString(): String {
    return String.format("[%s, %s]", title, contentStartTime)
  }

  override val isHidden: Boolean
    get() = false

  override val description2: String
    get() = description

  companion object VideoParser {
    fun parseVideos(json: String): List<Video> {
      return JsonListParser.parse(json) { parseStreamList(it) }
    }

    private fun parseStreamList(node: JsonNode): List<Video> {
      return parseVideoStreams(node)
    }

    private fun parseVideoStreams(node: JsonNode): List<Video> {
      return JsonListParser.parseItemList(node.path("video_streams")) { parseVideoItem(it) }
    }

    private fun parseVideoItem(node: JsonNode): Video {
      return parseVideo(node)
    }

    private fun parseVideo(node: JsonNode): Video {
      val eventStartTime: DateTime? = TimeUtils.parseDateTime(node.path("event_start").asText())
      val eventEndTime: DateTime? = TimeUtils.parseDateTime(node.path("event_end").asText())
      // Start and end fall back independently. With event_start set and event_end missing, the
      // start comes from event_start and the end from content_end.
      val eventStart: DateTime? = eventStartTime ?: TimeUtils.parseDateTime(node.path("content_start").asText())
      val eventEnd: DateTime? = eventEndTime ?: TimeUtils.parseDateTime(node.path("content_end").asText())
      val videoId: Int = node.path("id").asInt(-1)
      val seriesId: Int = node.path("series_id").asInt(-1)
      val streamStart: DateTime? = TimeUtils.parseDateTime(node.path("stream_start").asText())
      val streamEnd: DateTime? = TimeUtils.parseDateTime(node.path("stream_end").asText())
      val title: String = node.path("title").asText()
      val description: String = node.path("description").asText()
      val seriesName: String = node.path("series_name").asText()
      val imagesNode: JsonNode = node.path("media").path("images")
      val images: Map<ImageKey, String> = parseSizeMap(imagesNode)
      val readyVideoId: Int = node.path("ready_video_id").asInt(0)
      val onlineRights: List<OnlineRights> = JsonListParser.parseItemList(
        node.path("online_rights"),
        VideoParser::parseRight
      )
      val internalClass: Int = node.path("internalclass").asInt(-1)
      val themeIds: List<Int> = JsonListParser.parseItemList(
        node.path("theme_ids"),
        VideoParser::parseThemeId
      )

      // If any of the four times is still null here, !! throws NullPointerException and this
      // item's parse fails.
      return Video(
        videoId,
        seriesId,
        eventStart!!,
        eventEnd!!,
        streamStart!!,
        streamEnd!!,
        title,
        description,
        seriesName,
        images,
        readyVideoId,
        onlineRights,
        internalClass,
        themeIds
      )
    }

    private fun parseRight(node: JsonNode): OnlineRights {
      return OnlineRights.parseItem(node)
    }

    private fun parseThemeId(node: JsonNode): Int {
      // A theme id that is not numeric becomes -1.
      return node.asInt(-1)
    }
  }
}
