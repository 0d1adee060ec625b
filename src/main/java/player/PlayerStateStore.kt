/*
 * Player contract that adds seeking, lifecycle calls and Rx streams of player data to
 * PlaybackCommands. getIsContentAtEndCredits combines observePosition with
 * observeMediaConfiguration, so it emits only after both have emitted. It treats endCredits2 as
 * seconds: 1200 makes it true from position 1,200,000 ms onward, and 0 or less keeps it false.
 * getNotifications emits nothing unless an implementation overrides it.
 */
package player

import playback.AdState
import playback.PlaybackPosition
import app.backend.StreamException
import app.player.ExpansionState
import app.playback2.MediaConfiguration
import ads.AdBreak
import io.reactivex.Observable as p_2

interface PlayerStateStore : PlaybackCommands {
    fun seekTo(position: Long)
    fun setPlaybackOffset(offset: Long)
    fun resume()
    fun stopPlayback()
    fun release()
    fun dispatchEvent(event: ExpansionState)
    fun observePlaybackInfo(): p_2<AdState>
    fun observeTracks(): p_2<StreamException>
    fun observePlayerState(): p_2<PlayerState>
    fun observePosition(): p_2<PlaybackPosition>
    fun observeCurrentPosition(): p_2<PlaybackPosition>
    fun observeDuration(): p_2<PlaybackPosition>
    fun observeBreaks(): p_2<List<AdBreak>>
    fun observeRecommendationSource(): p_2<String>
    fun observeMuted(): p_2<Boolean>
    fun observeMediaConfiguration(): p_2<MediaConfiguration>

    /** Messages for the user from the player; none unless a player has some. */
    fun getNotifications(): p_2<String> = p_2.empty()

    /** True once the position has reached the content's end credits. */
    fun getIsContentAtEndCredits(): p_2<Boolean> =
        p_2.combineLatest(observePosition(), observeMediaConfiguration()) { position, media ->
            media.endCredits2 > 0 && position.position >= java.util.concurrent.TimeUnit.SECONDS.toMillis(media.endCredits2)
        }
}
