/*
 * Base for ad players that exposes ad lifecycle events as PublishSubjects, which subclasses feed
 * and observers receive only after subscribing. load stores the LoadContext in a BehaviorSubject,
 * so a subclass that subscribes later still gets the latest one. The overlay container set through
 * setAdOverlay backs getAdOverlay and getAdOverlaySize.
 */
package ads

import fk.ImageKey
import android.widget.FrameLayout
import app.backend.StreamException
import io.reactivex.Observable as p_2
import io.reactivex.subjects.BehaviorSubject as a_2
import io.reactivex.subjects.PublishSubject as b_2
import playback.AdState
import playback.PlaybackPosition
import player.LoadContext
import player.PlaybackCommands
import reactive.CurrentValue
import reactive.DisposableViewModel

abstract class BaseAdPlayer : DisposableViewModel(), PlaybackCommands {
    private var adOverlayContainer: android.widget.FrameLayout? = null

    val playerStates: b_2<StreamException> = b_2.create()

    val retryPolicy: CurrentValue<PlaybackPosition> = CurrentValue.of(PlaybackPosition(0, 0, false))

    /**
     * onStart for ad
     */
    val adStarts: b_2<AdState> = b_2.create()

    /**
     * onEnd for ad
     */
    val adEnds: b_2<AdState> = b_2.create()

    /**
     * onPause for ad
     */
    val adPauses: b_2<AdState> = b_2.create()

    /**
     * onResume for ad
     */
    val adResumes: b_2<AdState> = b_2.create()

    /**
     * Position type of the current ad
     */
    val adProgressTypes: b_2<AdState.Type> = b_2.create()

    /**
     * Has no initial value, so subscribers see nothing until load is first called.
     */
    protected val loadContext = a_2.create<LoadContext>()

    override fun load(loadContextValue: LoadContext) {
        loadContext.onNext(loadContextValue)
    }

    /**
     * Updates player's current position.
     */
    abstract fun updateAdProgress(
        type: AdState.Type,
        currentPosition: Long,
        duration: Long)

    /**
     * An override that skips super leaves getAdOverlay returning null and the overlay size at 0 by
     * 0.
     */
    open fun setAdOverlay(adOverlay: android.widget.FrameLayout) {
        adOverlayContainer = adOverlay
    }

    protected fun getAdOverlay() = adOverlayContainer

    abstract val isPlaying: Boolean

    abstract fun observePlaying() : p_2<Boolean>

    abstract val adBreaks: List<AdBreak>

    abstract fun observeCurrentAd(): p_2<AdState>

    abstract fun observeAdBreaks(): p_2<List<AdBreak>>

    fun getAdOverlaySize(): ImageKey {
        val parent = adOverlayContainer
        // Width and height read as 0 until the view has been laid out.
        return if (parent != null) ImageKey(parent.width, parent.height) else ImageKey(0, 0)
    }
}
