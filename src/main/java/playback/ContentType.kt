/*
 * Kinds of playable content, each holding a private lowercase string value.
 */
package playback

public enum class ContentType(private val value: String) {
    AUDIO_BOOK("audio_book"),
    VIDEO("video"),
    VIDEO_STREAM("video_stream")
}
