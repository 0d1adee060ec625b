/*
 * A closed set of save payloads: audiobooks keyed by a string id with pause, finish and sample
 * flags, videos by integer ids, and podcast episodes by a string id.
 */
package playback2

sealed class PlaybackSaveEvent {
    data class AudioBook(
        val bookId: String,
        val positionMs: Long,
        val paused: Boolean,
        val finished: Boolean,
        val isSample: Boolean
    ) : PlaybackSaveEvent()

    data class Video(
        val videoId: Int,
        val parentId: Int,
        val seriesId: Int,
        val positionMs: Long
    ) : PlaybackSaveEvent()

    data class PodcastEpisode(
        val podcastEpisodeId: String,
        val seriesId: String?,
        val positionMs: Long
    ) : PlaybackSaveEvent()
}
