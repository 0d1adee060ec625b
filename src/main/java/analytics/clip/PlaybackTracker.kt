/*
 * Counts content time played from successive positions. start resets the total, setPlaying turns
 * counting on or off, and update adds the forward distance between one position and the next.
 */
package analytics.clip

import playback.PlaybackPosition

/** Accumulates the content time played, from the positions seen while playing. */
class PlaybackTracker {
    private var playing = false
    private var lastPosition = -1L
    private var accumulatedMs = 0L

    fun start() {
        accumulatedMs = 0L
        lastPosition = -1L
    }

    fun setPlaying(playing: Boolean) {
        // Dropping the last position on pause makes the first update after resuming only set a new
        // baseline, so time passed while paused is not counted.
        if (!playing) lastPosition = -1L
        this.playing = playing
    }

    fun update(position: PlaybackPosition) {
        // Backward moves add nothing: positions 1000, 3000, 2000, 2500 while playing add 2000,
        // then 0, then 500.
        if (playing && lastPosition >= 0 && position.position >= lastPosition) accumulatedMs += position.position - lastPosition
        lastPosition = position.position
    }

    /** Whole seconds. */
    fun getAccumulatedTime(): String = (accumulatedMs / 1000).toString()
}
