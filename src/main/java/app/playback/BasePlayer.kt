package app.playback

import ads.BaseAdPlayer
import app.player2.BaseExoPlayerPresenter
import app.playback2.MediaConfiguration
import io.reactivex.Observable
import playback.AdState
import playback.PlaybackPosition
import player.LoadContext
import player.PlayerState
import playerstatus.AdBreakInfo

/**
 * The player as video analytics (PlayerAnalyticsBinder) reads it: the content player with its
 * events, the ad player, and the state of the engine playing [loadContext]. The ExoPlayer engines
 * play no ads and have no sleep timer. The content player's events are the engine's subjects:
 * seekSubject (content start), stopSubject (pause), resumeSubject, pauseSubject (end) and
 * progressState (seeking).
 */
class BasePlayer(private val engine: BaseExoPlayerPresenter, private val loadContext: LoadContext) {
    private val bufferingTime = AdBreakInfo()

    init {
        engine.loadingState.asObservable().subscribe(bufferingTime::setBuffering)
    }

    val contentPlayerSubject: Observable<app.player2.BasePlayer> = Observable.just(engine)

    fun getAdPlayerSubject(): Observable<BaseAdPlayer> = Observable.never()

    fun getSleepTimerChoice(): Observable<Int> = Observable.never()

    /** A new content player is a switch of content. */
    fun getContentSwitched(): Observable<app.player2.BasePlayer> = contentPlayerSubject

    fun getCurrentPlayerState(): PlayerState = engine.observePlayerState().blockingFirst()

    fun getPlayerState(): Observable<PlayerState> = engine.observePlayerState()

    fun observeMediaConfiguration(): Observable<MediaConfiguration> = engine.observeMediaConfiguration()

    fun getLoadContext(): Observable<LoadContext> = Observable.just(loadContext)

    fun getCurrentAd(): Observable<AdState> = engine.observePlaybackInfo()

    fun getProgressState(): Observable<PlaybackPosition> = engine.observePosition()

    fun getBufferingTime(): Observable<AdBreakInfo> = Observable.just(bufferingTime)
}
