/*
 * Wraps one optional MCC response and exposes playback, metadata and ad-tag fields as getters that
 * branch on the response kind: Video, VideoStream, Error or ProgramContent. Each getter recomputes
 * from the held response on every read. When the kind lacks the field, a getter falls back to an
 * empty string, zero, -1, null or an empty collection. Several flags build on other getters:
 * isPodcastEpisode and isAudiobook need the placeholder nid that ProgramContent yields, and
 * pageUrl joins mediaType2, channelId2 and nid. Integer conversions catch parse failures and
 * return a sentinel instead.
 */
package app.playback2

import fi.pridarel.core.mcc.ProgramContent
import fi.pridarel.core.mcc.AdTags
import fi.pridarel.core.mcc.MccResponse
import fi.pridarel.core.mcc.MediaType
import java.io.Serializable
import kotlin.Pair as Pair2

/**
 * A null mcc marks the empty configuration, and every getter then returns its fallback.
 */
data class MediaConfiguration(private val mcc: MccResponse?) : Serializable {

    companion object {
        /**
         * Because this is a data class, any MediaConfiguration(null) equals this shared instance.
         */
        private val EMPTY = MediaConfiguration(null)

        val empty: MediaConfiguration
            get() = EMPTY
    }

    /** False for the empty configuration that stands before anything has loaded. */
    fun isValidContent(): Boolean = mcc != null

    /** MCC answered with an error in place of the stream (it refuses one to a user without rights). */
    val isRefused: Boolean
        get() = mcc is MccResponse.Error

    /**
     * Gives -1 for a blank or non-numeric nid, such as "" or "abc". ProgramContent's placeholder
     * "-2147483647" parses, so hasChannelId is true for it.
     */
    val nidAsInt: Int
        get() = try {
            nid.toInt()
        } catch (e: Exception) {
            -1
        }

    /**
     * Splits the breaks string on ";" and parses each part with the HH:mm:ss:SS pattern into whole
     * seconds of the day. For example, "00:01:30:00;00:10:00:00" gives [90, 600]. If any part
     * fails to parse, the whole result is an empty list; an empty breaks string splits into [""]
     * and also ends up empty.
     */
    val breakPositions: List<Int>
        get() {
            try {
                return if (mcc is MccResponse.Video) {
                    mcc.clip.playback.breaks.split(";")
                        .map { TimeFormats.formatter.parseLocalTime(it).millisOfDay / 1000 }
                } else emptyList()
            } catch (e: Exception) {
                return emptyList()
            }
        }

    /**
     * Gives -1 for every kind except Video, because parentId2 is then "".
     */
    val parentIdAsInt: Int
        get() = try {
            parentId2.toInt()
        } catch (e: Exception) {
            -1
        }

    val seriesIdAsInt: Int
        get() = try {
            seriesId.toInt()
        } catch (e: Exception) {
            -1
        }

    /**
     * Gives "" when series_id is missing or null, and also for every kind except Video.
     */
    val seriesId: String
        get() = if (mcc is MccResponse.Video) mcc.clip.passthroughVariables["series_id"] ?: "" else ""

    val nextInSequence2: String?
        get() = if (mcc is MccResponse.Video) mcc.clip.metadata.nextInSequence else null

    val parentId2: String
        get() = if (mcc is MccResponse.Video) mcc.clip.metadata.parentId.toString() else ""

    val passthroughVariables2: Map<String, String?>
        get() = if (mcc is MccResponse.Video) mcc.clip.passthroughVariables else if (mcc is ProgramContent) mcc.passthroughVariables else emptyMap()

    /**
     * Takes the first non-blank URL from android, audioHls, http and audioMp3, in that order. For
     * example, a blank android URL with a set audioHls URL yields the audioHls URL. ProgramContent
     * uses playlistUrl instead; any other kind yields "".
     */
    val streamUrl: String
        get() {
            if (mcc is MccResponse.Video) {
                val metadata = mcc.clip.playback.media.streamUrls
                val dashUrl = metadata?.android?.url
                val hlsUrl = metadata?.audioHls?.url
                val mp4Url = metadata?.http?.url
                val mp3Url = metadata?.audioMp3?.url

                return if (!dashUrl.isNullOrBlank()) dashUrl
                else if (!hlsUrl.isNullOrBlank()) hlsUrl
                else if (!mp4Url.isNullOrBlank()) mp4Url
                else if (!mp3Url.isNullOrBlank()) mp3Url!!
                else ""
            }
            return if (mcc is ProgramContent) mcc.playlistUrl else ""
        }

    fun hasChannelId(): Boolean {
        return nidAsInt != -1
    }

    /**
     * For Error, this takes the text after the last '/'. For example, "/v1/media/123" gives "123",
     * and a path without '/' is returned whole.
     */
    val nid: String
        get() = when (mcc) {
            is MccResponse.Video -> mcc.clip.passthroughVariables["nid"] ?: ""
            is MccResponse.VideoStream -> mcc.videoId?.toString() ?: ""
            // A refused request's path names the item: /v1/media/{id}
            is MccResponse.Error -> mcc.path?.substringAfterLast('/') ?: ""
            // Placeholder nid for program content
            is ProgramContent -> "-2147483647"
            else -> ""
        }

    val mediaType2: MediaType
        get() = if (mcc is MccResponse.Video) mcc.clip.playback.mediaType else if (mcc is ProgramContent) mcc.type else MediaType.UNKNOWN

    val title: String
        get() = when (mcc) {
            is MccResponse.Video -> mcc.clip.metadata.programName
            is MccResponse.VideoStream -> mcc.name
            is ProgramContent -> mcc.programName
            else -> ""
        }

    /**
     * Only a Video response can be audio playback here; ProgramContent audio does not count.
     */
    val isAudioPlayback: Boolean
        get() = mcc is MccResponse.Video &&
                (mcc.clip.playback.mediaType == MediaType.AUDIO_PODCAST ||
                        mcc.clip.playback.mediaType == MediaType.AUDIO_WEBRADIO)

    /**
     * Needs the ProgramContent placeholder nid, so a Video with a podcast type is not a podcast
     * episode.
     */
    val isPodcastEpisode: Boolean
        get() = (mediaType2 == MediaType.PODCAST_EPISODE) && nidAsInt == -2147483647

    /**
     * True only for a ProgramContent podcast episode whose main audio URL is empty and whose
     * sample URL is non-empty. A null sample pair counts as false.
     */
    fun hasPodcastFallback(): Boolean {
        return if (mcc is ProgramContent && isPodcastEpisode && mcc.podcastEpisodeAudio.first.isEmpty())
            mcc.podcastEpisodeSampleAudio?.first?.isNotEmpty() ?: false
        else
            false
    }

    /**
     * A live item with a channel id uses the channel path, a live item without one uses the stream
     * path, and everything else uses the video path. The nid is appended in every case, so
     * ProgramContent ends in the placeholder "-2147483647".
     */
    val pageUrl: String
        get() {
            val path = when (mediaType2) {
                MediaType.VIDEO_LIVE -> if (channelId2 != -1) "https://www.media.example/channel/" else "https://www.media.example/stream/"
                else -> "https://www.media.example/video/"
            }
            return path + nid
        }

    /**
     * A Video that is not audio playback always qualifies. An audio Video qualifies only if its
     * chosen stream URL contains "m3u8".
     */
    val isHlsCompatible: Boolean
        get() = (mcc is MccResponse.Video) && (!isAudioPlayback || streamUrl.contains("m3u8"))
    val category: String
        get() = if (mcc is ProgramContent) mcc.podcastEpisodeId else ""
    val description3: String
        get() = when (mcc) {
            is MccResponse.Video -> mcc.clip.metadata.description
            is MccResponse.VideoStream -> mcc.statusMessage ?: ""
            is ProgramContent -> mcc.description
            else -> ""
        }
    val resolution: String
        get() = if (mcc is MccResponse.Video) "0x0" else "0x0"

    val channelId2: Int
        get() = if (mcc is MccResponse.Video) mcc.clip.metadata.channelId else -1

    val isAudiobook: Boolean
        get() = mediaType2 == MediaType.AUDIO_BOOK && nidAsInt == -2147483647

    /**
     * True when a ProgramContent audiobook has no full chapters but does have sample entries.
     */
    val isAudiobookPreview: Boolean
        get() = (mcc is ProgramContent) && isAudiobook && mcc.audioBookPlaylist.isEmpty() && !mcc.audioBookSamplePlaylist.isEmpty()

    val runtimeMs: Long
        get() = if (mcc is MccResponse.Video) mcc.clip.playback.runtime else if (mcc is ProgramContent) mcc.duration else 0

    val isDrmEnabled: Boolean
        get() = if (mcc is MccResponse.Video) mcc.clip.playback.drm.enabled else false

    val isLive: Boolean
        get() = (mcc is MccResponse.Video) && (mcc.clip.playback.mediaType == MediaType.VIDEO_LIVE ||
                mcc.clip.playback.mediaType == MediaType.AUDIO_WEBRADIO)

    val isVideoEpisode: Boolean
        get() = (mcc is MccResponse.Video) && mcc.clip.playback.mediaType == MediaType.VIDEO_EPISODE

    val isVideoStream: Boolean
        get() = mcc is MccResponse.VideoStream

    /**
     * Every kind except ProgramContent gets ("", 0L). For ProgramContent the sample pair itself
     * may be null.
     */
    val lastEntry: Pair2<String, Long>?
        get() = if (mcc is ProgramContent) mcc.podcastEpisodeSampleAudio else Pair2("", 0L)

    val firstEntry: Pair2<String, Long>
        get() = if (mcc is ProgramContent) mcc.podcastEpisodeAudio else Pair2("", 0L)

    val markers: List<Pair2<String, Long>>
        get() = if (mcc is ProgramContent) mcc.audioBookSamplePlaylist else emptyList()

    val chapters: List<Pair2<String, Long>>
        get() = if (mcc is ProgramContent) mcc.audioBookPlaylist else emptyList()

    val name4: String
        get() = if (mcc is ProgramContent) mcc.audioBookId else ""

    val isAdsEnabled: Boolean
        get() = if (mcc is ProgramContent) mcc.isUserEntitledToContent else false

    val freewheelAdTags2: AdTags?
        get() = if (mcc is ProgramContent) mcc.freewheelAdTags else null

    val displayTitle: String
        get() = title

    /**
     * Missing ad tags or a missing network_id fall back to "0". VideoStream and Error also give
     * "0".
     */
    val networkId: String
        get() = when (mcc) {
            is MccResponse.Video -> mcc.freewheelAdTags?.network_id ?: "0"
            is ProgramContent -> mcc.freewheelAdTags?.network_id ?: "0"
            else -> "0"
        }

    /**
     * A non-numeric network_id gives 0 rather than throwing.
     */
    val networkIdAsInt: Int
        get() = try {
            networkId.toInt()
        } catch (e: Exception) {
            0
        }

    val serverUrl: String
        get() {
            val adTags = when (mcc) {
                is MccResponse.Video -> mcc.freewheelAdTags
                is ProgramContent -> mcc.freewheelAdTags
                else -> return ""
            }
            return if (adTags?.server_url.isNullOrEmpty()) {
                ""
            } else if (adTags?.server_url?.startsWith("https://") != true) {
                "https://" + adTags?.server_url
            } else {
                adTags?.server_url ?: ""
            }
        }
    val endCredits2: Long
        get() = if (mcc is MccResponse.Video) mcc.clip.playback.endCredits else 0L

    val endCreditsActual2: Long
        get() = if (mcc is MccResponse.Video) mcc.clip.playback.endCreditsActual else 0L

    /**
     * Splits on "," without trimming, so "a, b" gives ["a", " b"] and an empty string gives [""].
     */
    val sponsoredIds: List<String?>
        get() {
            val adTags = when (mcc) {
                is MccResponse.Video -> mcc.freewheelAdTags
                is ProgramContent -> mcc.freewheelAdTags
                else -> return emptyList()
            }

            return adTags?.sponsored_ids?.split(",") ?: emptyList()
        }

    /**
     * Only Video and ProgramContent carry ad tags. Any other kind, or a missing id, yields "".
     */
    val videoAssetCustomId: String
        get() {
            val adTags = when (mcc) {
                is MccResponse.Video -> mcc.freewheelAdTags
                is ProgramContent -> mcc.freewheelAdTags
                else -> return ""
            }

            return adTags?.video_asset_custom_id ?: ""
        }

    val videoAndroidProfile: String
        get() = if (mcc is MccResponse.Video) mcc.freewheelAdTags?.profiles?.video_android ?: "" else ""

    /**
     * Returns the URL only while geoblocking is enabled on a Video; otherwise it returns "".
     */
    val geoblockUrl: String
        get() = if (mcc is MccResponse.Video && mcc.clip.playback.geoblock.enabled) {
            mcc.clip.playback.geoblock.url
        } else {
            ""
        }

    /**
     * For Video and VideoStream, takes the value of the thumbnail map's first entry, so the result
     * depends on that map's iteration order. ProgramContent returns imagePath directly.
     */
    val thumbnailUrl: String
        get() {
            val imageMap = when (mcc) {
                is MccResponse.Video -> mcc.clip.playback.media.images?.thumbnail
                is MccResponse.VideoStream -> mcc.media.images?.thumbnail
                is ProgramContent -> return mcc.imagePath
                else -> return ""
            }
            return imageMap?.entries?.firstOrNull()?.value ?: ""
        }
}
