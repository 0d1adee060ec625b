/*
 * Timing rules that decide when content counts as finished or is worth resuming. An end point
 * comes from the configuration's end-credit seconds when that value falls before a fallback offset
 * from the duration.
 */
package playback2

import app.playback2.MediaConfiguration
import playback.PlaybackPosition
import java.util.concurrent.TimeUnit

object SavePolicy {
    private val shortSkipMs = TimeUnit.SECONDS.toMillis(10)
    private val longSkipMs = TimeUnit.SECONDS.toMillis(30)
    private val endSkipMs = TimeUnit.SECONDS.toMillis(10)
    private val pauseThresholdMs = TimeUnit.SECONDS.toMillis(120)
    private val nearEndMs = TimeUnit.SECONDS.toMillis(60)
    private val maxProgressMs = TimeUnit.SECONDS.toMillis(60 * 5)

    private fun isPlayableProgress(
        metadata: MediaConfiguration,
        progress: PlaybackPosition
    ) = !metadata.isLive && progress.duration != 0L && metadata.hasChannelId()

    /**
     * Audio always passes; other content passes only if it is longer than 5 minutes (300,000 ms).
     */
    private fun isOverThreshold(metadata: MediaConfiguration, progress: PlaybackPosition) =
        metadata.isAudioPlayback || progress.duration > maxProgressMs

    fun isSavePoint(metadata: MediaConfiguration, progress: PlaybackPosition): Boolean {
        val roll = TimeUnit.SECONDS.toMillis(metadata.endCreditsActual2)
        val endSkip =
            if (metadata.isAudioPlayback) progress.duration - shortSkipMs else progress.duration - longSkipMs
        // roll is used only if it is positive and before endSkip. A 1,800,000 ms video with
        // endCreditsActual2 of 1700 gives 1,700,000; with 0 it falls back to 1,770,000.
        val effectiveRoll = if (roll in 1..<endSkip) roll else endSkip
        return isPlayableProgress(metadata, progress) && (progress.position >= effectiveRoll)
    }

    fun isEndOfContent(metadata: MediaConfiguration, progress: PlaybackPosition): Boolean {
        // Non-audio content uses endCredits2 and a 120-second fallback: a duration of 1,800,000
        // with endCredits2 of 0 ends at 1,680,000.
        val actualEnd =
            if (metadata.isAudioPlayback) TimeUnit.SECONDS.toMillis(metadata.endCreditsActual2) else TimeUnit.SECONDS.toMillis(
                metadata.endCredits2
            )
        val endSkip =
            if (metadata.isAudioPlayback) progress.duration - endSkipMs else progress.duration - pauseThresholdMs
        val effectiveRoll = if (actualEnd in 1..<endSkip) actualEnd else endSkip
        return isPlayableProgress(metadata, progress) && isOverThreshold(metadata, progress) && (progress.position >= effectiveRoll)
    }

    /**
     * True only when the threshold checks pass and the end point is not yet reached, so finished
     * or short non-audio content is never resumed.
     */
    fun isResumable(metadata: MediaConfiguration, progress: PlaybackPosition) =
        isPlayableProgress(metadata, progress) && isOverThreshold(metadata, progress) && !isEndOfContent(
            metadata,
            progress
        )
}
