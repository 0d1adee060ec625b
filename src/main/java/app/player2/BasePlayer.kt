/*
 * Defines the common surface of the ExoPlayer-based players: an engine reference supplied by
 * subclasses, the view container they draw into, and observable state and event streams. Errors go
 * out through eventSubject as StreamException values, while CurrentValue holders keep the latest
 * loading, progress, position and video-size state for subscribers. Subclasses implement loading,
 * seeking, play, pause and release, and the Unit subjects carry bare signals with no payload.
 */
package app.player2

import android.view.ViewGroup
import app.backend.StreamException
import app.player.ExpansionState
import app.playback.PlaybackStateChange
import app.playback.SeekEvent
import com.google.android.exoplayer2.Player as y2_2
import io.reactivex.subjects.PublishSubject
import player.LoadContext
import player.PlaybackCommands
import playback.PlaybackPosition
import reactive.CurrentValue
import reactive.DisposableViewModel

abstract class BasePlayer : DisposableViewModel(), PlaybackCommands {

    abstract val player: y2_2?

    protected var contentContainer: ViewGroup? = null
        /**
         * Only setContentContainer writes it, so an override must call super to keep it set.
         */
        private set

    val eventSubject: PublishSubject<StreamException> = PublishSubject.create()

    val mediaConfigState: CurrentValue<PlaybackPosition> = CurrentValue.of(PlaybackPosition(0, 0, false))

    val loadingState: CurrentValue<Boolean> = CurrentValue.of(false)

    val progressState: CurrentValue<SeekEvent> =
        CurrentValue.of(SeekEvent(false))

    /**
     * Starts at (-1, -1); StandardPlayer publishes playback-suppression changes here.
     */
    val videoSizeState: CurrentValue<PlaybackStateChange> = CurrentValue.of(PlaybackStateChange(-1, -1))

    protected var playbackMode: ExpansionState = ExpansionState.NORMAL

    val seekSubject = PublishSubject.create<Unit>()
    val pauseSubject = PublishSubject.create<Unit>()
    val stopSubject = PublishSubject.create<Unit>()
    val resumeSubject = PublishSubject.create<Unit>()
    val errorSubject = PublishSubject.create<Unit>()
    val seekDoneSubject = PublishSubject.create<Unit>()

    open fun setContentContainer(contentContainer: ViewGroup) {
        this.contentContainer = contentContainer
    }

    abstract val durationMs: Long
    abstract fun isSourceMissing(): Boolean
    abstract fun loadMedia(loadContext: LoadContext)
    abstract fun applyPlaybackMode(mode: ExpansionState)
    abstract fun startPlayback()
    abstract fun seekTo(position: Long)
    abstract fun pause2()
    abstract fun play2()
    abstract fun release()
    abstract fun resetMediaSource()

    /** The ExoPlayer engines play no ads: nothing to turn on or off. */
    open fun onAdsDisabled() {}
    open fun onAdsEnabled() {}

}
