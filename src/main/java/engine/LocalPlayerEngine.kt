/*
 * Plays each LoadContext given to load() in a new ExoPlayer presenter: a DrmPlayer when the
 * request's media configuration enables DRM, else a StandardPlayer. A request loaded before
 * initialize() waits in pending. The latest request is also kept in a BehaviorSubject, so reset(),
 * retry() and saveState() can reuse it. Each play first releases the previous presenter and its
 * subscriptions. It then feeds the new presenter's errors and readiness into one PlayerEvent
 * stream that outlives presenters. A container from attachOverlays() reaches only presenters
 * created after that call.
 */
package engine

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import app.backend.StreamException
import app.player2.BaseExoPlayerPresenter
import app.player2.DefaultPlayerInitHelper
import app.player2.DrmPlayer
import app.player2.StandardPlayer
import components.PlayerComponent
import config.ConfigStore
import events.PlayerEvent
import fi.pridarel.ruutu2.RuutuApplication
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import mediaapi.AuthorizedRepository
import playback.PlaybackRightsManager
import player.LoadContext
import session.PlayerSessionState

/** The TV player's engine: the phone's ExoPlayer engine (DrmPlayer for DRM streams) playing each loaded request in the attached container. */
class LocalPlayerEngine(
    private val context: Context,
    private val component: PlayerComponent,
    private val playbackAccess: PlaybackRightsManager,
    private val environment: ConfigStore,
    private val gatlingApi: AuthorizedRepository,
) : PlayerSessionState {
    /**
     * This stream outlives each presenter, so subscribers of events() keep getting events from
     * every presenter that play() creates.
     */
    private val events = PublishSubject.create<PlayerEvent>()
    /**
     * Holds the last loaded request, which reset() replays and saveState() writes; it is set even
     * while that request waits in pending.
     */
    private val media = BehaviorSubject.create<LoadContext>()
    private val engineEvents = CompositeDisposable()
    private var container: ViewGroup? = null
    private var pending: LoadContext? = null
    var player: BaseExoPlayerPresenter? = null
        private set
    var isInitialized = false
        private set

    /** Plays what was loaded before the engine was ready (e.g. the state restored in onCreate). */
    fun initialize() {
        isInitialized = true
        // Only the last request loaded before initialize() is played, since each earlier load()
        // overwrote pending.
        pending?.let(::play)
        pending = null
    }

    fun attachOverlays(adOverlay: ViewGroup, contentContainer: ViewGroup) {
        container = contentContainer
    }

    fun load(request: LoadContext) {
        media.onNext(request)
        if (isInitialized) play(request) else pending = request
    }

    private fun play(request: LoadContext) {
        // release() sets isInitialized to false, so it is set true again here; otherwise the next
        // load() would only park its request in pending.
        release()
        isInitialized = true
        val tracker = RuutuApplication.getEnv().pridarelEnv
        val engine = if (request.mediaConfiguration.isDrmEnabled) DrmPlayer(context, DefaultPlayerInitHelper(context), tracker)
        else StandardPlayer(context, DefaultPlayerInitHelper(context), tracker)
        player = engine
        container?.let(engine::setContentContainer)
        engineEvents.add(engine.eventSubject.subscribe { events.onNext(PlayerEvent(typeOf(it), it.message, it.cause)) })
        // Ready fires at most once per presenter: on the first resume, or when the loading state
        // first turns false. skip(1) drops the first emitted loading state.
        engineEvents.add(Observable.merge(engine.resumeSubject, engine.loadingState.asObservable().skip(1).filter { !it }.map { })
            .take(1).subscribe { events.onNext(PlayerEvent(PlayerEvent.Type.Ready)) })
        engine.load(request)
    }

    /**
     * Any error kind other than the two named here becomes PlaybackError.
     */
    private fun typeOf(e: StreamException) = when (e.type) {
        StreamException.ErrorType.NonFatal -> PlayerEvent.Type.NonFatal
        StreamException.ErrorType.RecoverableDataSourceError -> PlayerEvent.Type.RecoverableDataSourceError
        else -> PlayerEvent.Type.PlaybackError
    }

    fun events(): Observable<PlayerEvent> = events

    fun mediaUpdates(): Observable<LoadContext> = media

    /** As in the phone engine, resume() lets the loaded stream play. */
    fun resume() {
        player?.stop()
    }

    fun retry() = reset()

    override fun reset() {
        // Replays the last loaded request in a fresh presenter; does nothing when nothing has been
        // loaded yet.
        media.value?.let(::play)
    }

    fun reportError(event: PlayerEvent) = events.onNext(event)

    /**
     * The bundle is empty when nothing has been loaded.
     */
    fun saveState() = Bundle().apply { media.value?.let { putBundle("loadContext", it.toBundle()) } }

    fun release() {
        // clear() rather than dispose() keeps the CompositeDisposable usable, so the next play()
        // can add to it.
        engineEvents.clear()
        player?.release()
        player = null
        isInitialized = false
    }
}
