package app.player2

import android.view.ViewGroup
import app.backend.StreamException
import app.player.ExpansionState
import app.playback.PlaybackStateChange
import app.playback.SeekEvent
import com.google.android.exoplayer2.y2_2
import player.LoadContext
import player.PlaybackCommands
import playback.PlaybackPosition
import reactive.CurrentValue
import reactive.DisposableViewModel

abstract class BasePlayer : DisposableViewModel(), PlaybackCommands {

    abstract val player: y2_2?

    protected var contentContainer: ViewGroup? = null
        private set

    /**
     * Subclasses report stream problems here by emitting PlayerErrorException instead of throwing.
     */
    val eventSubject: io.reactivex.subjects.b_2<StreamException> = io.reactivex.subjects.b_2.f1()

    val mediaConfigState: CurrentValue<PlaybackPosition> = CurrentValue.of(PlaybackPosition(0, 0, false))

    val loadingState: CurrentValue<Boolean> = CurrentValue.of(false)

    val progressState: CurrentValue<SeekEvent> =
        CurrentValue.of(SeekEvent(false))

    /**
     * Starts at -1, -1. StandardPlayer also uses -1 when it has no player to ask.
     */
    val videoSizeState: CurrentValue<PlaybackStateChange> = CurrentValue.of(PlaybackStateChange(-1, -1))

    protected var playbackMode: ExpansionState = ExpansionState.NORMAL

    val seekSubject = io.reactivex.subjects.b_2.f1<zn.a0_2>()
    val pauseSubject = io.reactivex.subjects.b_2.f1<zn.a0_2>()
    val stopSubject = io.reactivex.subjects.b_2.f1<zn.a0_2>()
    val resumeSubject = io.reactivex.subjects.b_2.f1<zn.a0_2>()
    val errorSubject = io.reactivex.subjects.b_2.f1<zn.a0_2>()

    /**
     * The setter is private, so this is the only way to assign contentContainer. It is open so
     * subclasses can react when a container is attached.
     */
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

}
