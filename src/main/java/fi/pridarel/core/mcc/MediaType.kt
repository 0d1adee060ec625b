package fi.pridarel.core.mcc

/**
 * Media type of an MCC clip; value is the wire string read by MediaTypeDeserializer.
 */
enum class MediaType(val value: String) {
    UNKNOWN(""),
    VIDEO_CLIP("video_clip"),
    VIDEO_EPISODE("video_episode"),
    VIDEO_LIVE("video_live"),
    AUDIO_BOOK("audio_book"),
    AUDIO_PODCAST("audio_podcast"),
    AUDIO_WEBRADIO("audio_webradio"),
    PODCAST_EPISODE("podcast_episode"),
}
