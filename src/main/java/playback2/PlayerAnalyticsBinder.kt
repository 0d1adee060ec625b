/*
 * Turns the stream events of a BasePlayer into calls on a PlayerEventListener for analytics. Each
 * bind method watches one trigger stream and, for every trigger, switches to a one-shot stream
 * that zips the latest listener from the BehaviorSubject with a freshly built player snapshot. It
 * then calls one listener method with that snapshot. The listener is shared state: callers push it
 * into the subject from getEventSubject, and each event waits until a listener is present.
 * bindAllEvents starts the long-lived streams, which are held through bindUntilStopView; button
 * and stop events are one-off subscriptions held through bindUntilDetach.
 */
package playback2

import analytics3.PlayerEventListener
import analytics3.VideoAnalyticsTracker
import app.config2.HeartBeatSpec
import app.playback.BasePlayer
import app.playback.SeekEvent
import io.reactivex.Observable as p_2
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit
import io.reactivex.functions.Function5 as h_2
import io.reactivex.functions.Function6 as i_2
import player.LoadContext
import player.PlayerState
import player.PlayerStateSets
import playerstatus.AdBreakInfo
import playback.AdState
import playback.PlaybackPosition
import player.tracking.PlayerSnapshot as PlayerStatus
import reactive.DisposableViewModel
import timber.log.Timber

/**
 * Builds every snapshot from localPlayer, so all events describe the player passed in here.
 */
class PlayerAnalyticsBinder(
    private val localPlayer: BasePlayer
) : DisposableViewModel() {

    /**
     * The listener that every event is sent to. Being a BehaviorSubject, it hands its latest
     * listener to each new subscriber, and the take(1) calls below read just that one value.
     */
    private val logEventDistributor: BehaviorSubject<PlayerEventListener> =
        BehaviorSubject.create()

    /**
     * Heartbeat binding goes first and reads the subject's current value once. A listener pushed
     * after this call still receives events, but the heartbeat intervals stay as they were chosen
     * here.
     */
    fun bindAllEvents() {
        bindHeartbeatEvents()
        bindPauseEvents()
        bindResumeEvents()
        bindContentStartEvents()
        bindVideoStartEvents()
        bindContentEndEvents()
        bindAdStartEvents()
        bindAdEndEvents()
        bindSeekEvents()
        bindTrickplayEvents()
        bindSleepTimerEvents()
    }

    /**
     * Sends a stop event only when the player is in one of PlayerStateSets.startedStates, so a
     * view stopped before playback began reports nothing. The stop is subscribed before
     * super.clearOnStopView runs, and it goes through bindUntilDetach instead of the stop-view
     * group.
     */
    override fun clearOnStopView() {
        val started = PlayerStateSets.startedStates.contains(localPlayer.getCurrentPlayerState())
        if (started) {
            sendStopEvent()
        }
        super.clearOnStopView()
    }

    /**
     * Reports a content start on each seekSubject emission of the current content player.
     * switchMap drops the previous player's stream when contentPlayerSubject emits a new player.
     */
    private fun bindContentStartEvents() {
        bindUntilStopView(
            localPlayer.contentPlayerSubject
                .switchMap { it.seekSubject }
                .observeOn(Schedulers.io())
                .switchMap { getAnalyticsContext() }
                .subscribe(
                    { (playerStatus, eventDistributor) ->
                        eventDistributor.onContentStart(playerStatus)
                    },
                    { error -> logContentStartBindError(error) }
                )
        )
    }


    /**
     * Sends the play-button event once, with the listener and snapshot current at the time of the
     * call.
     */
    fun sendPlayButtonEvent() {
        bindUntilDetach(
            getAnalyticsContext()
                .observeOn(Schedulers.io())
                .subscribe(
                    { (playerStatus, eventDistributor) ->
                        eventDistributor.onPlayButton(playerStatus)
                    },
                    { error -> logPlayButtonError(error) }
                )
        )
    }

    /**
     * Same one-shot pattern as sendPlayButtonEvent, calling onPauseButton.
     */
    fun sendPauseButtonEvent() {
        bindUntilDetach(
            getAnalyticsContext()
                .observeOn(Schedulers.io())
                .subscribe(
                    { (playerStatus, eventDistributor) ->
                        eventDistributor.onPauseButton(playerStatus)
                    },
                    { error -> logPauseButtonError(error) }
                )
        )
    }

    /**
     * Called only from clearOnStopView, after the started-state check.
     */
    private fun sendStopEvent() {
        bindUntilDetach(
            getAnalyticsContext()
                .observeOn(Schedulers.io())
                .subscribe(
                    { (playerStatus, eventDistributor) ->
                        eventDistributor.onStop(playerStatus)
                    },
                    { error -> logStopError(error) }
                )
        )
    }

    /**
     * Content pause events come from stopSubject, and they pass only after playStream
     * (seekSubject) has emitted at least once. Each new seekSubject emission resubscribes to
     * pauseStream.
     */
    private fun bindPauseEvents() {
        val playStream = localPlayer.contentPlayerSubject.switchMap { it.seekSubject }
        val pauseStream = localPlayer.contentPlayerSubject.switchMap { it.stopSubject }
        // Ad pauses are merged in directly, so they need no earlier seekSubject event.
        bindUntilStopView(
            p_2.merge(
                playStream.switchMap { pauseStream },
                localPlayer.getAdPlayerSubject().switchMap { it.adPauses }
            )
                .observeOn(Schedulers.io())
                .switchMap { getAnalyticsContext() }
                .subscribe(
                    { (playerStatus, eventDistributor) ->
                        eventDistributor.onPause(playerStatus)
                    },
                    { error -> logPauseBindError(error) }
                )
        )
    }

    /**
     * Content resumes use the content-only snapshot and ad resumes use the ad-only snapshot,
     * whatever the current player state is.
     */
    private fun bindResumeEvents() {
        val contentResumeStream = localPlayer.contentPlayerSubject.switchMap { it.resumeSubject }
        val adResumeStream = localPlayer.getAdPlayerSubject().switchMap { it.adResumes }

        bindUntilStopView(
            contentResumeStream
                .observeOn(Schedulers.io())
                .switchMap { getContentPlayingAnalyticsStream() }
                .subscribe(
                    { (playerStatus, eventDistributor) ->
                        eventDistributor.onPlay(playerStatus)
                    },
                    { error -> logContentResumeBindError(error) }
                )
        )

        // This path has no observeOn, so the snapshot and onPlay run on whichever thread emits the
        // ad resume.
        bindUntilStopView(
            adResumeStream
                .switchMap { getPlayingAdsAnalyticsStream() }
                .subscribe(
                    { (playerStatus, eventDistributor) ->
                        eventDistributor.onPlay(playerStatus)
                    },
                    { error -> logResumeBindError(error) }
                )
        )
    }

    /**
     * The snapshot always comes from the ad sources here, and onAdEvent fires only if that
     * snapshot's adState is non-null and loaded.
     */
    private fun bindAdEndEvents() {
        bindUntilStopView(
            localPlayer.getAdPlayerSubject()
                .switchMap { it.adEnds }
                .observeOn(Schedulers.io())
                .switchMap { getPlayingAdsAnalyticsStream() }
                .subscribe(
                    { (playerStatus, eventDistributor) ->
                        val adInfo = playerStatus.adState
                        if (adInfo != null && adInfo.isLoaded) {
                            eventDistributor.onAdEvent(playerStatus)
                        }
                    },
                    { error -> logAdEndBindError(error) }
                )
        )
    }

    /**
     * filter keeps only seeking progress states, and distinctUntilChanged drops a repeat that
     * equals the previous one. Two identical seeking states in a row give one onSeek.
     */
    private fun bindSeekEvents() {
        bindUntilStopView(
            localPlayer.contentPlayerSubject
                .switchMap { it.progressState.asObservable() }
                .filter { it.seeking }
                .distinctUntilChanged()
                .observeOn(Schedulers.io())
                .switchMap { getAnalyticsContext() }
                .subscribe(
                    { (playerStatus, eventDistributor) ->
                        eventDistributor.onSeek(playerStatus)
                    },
                    { error -> logSeekBindError(error) }
                )
        )
    }

    /**
     * Unlike ad end, this uses getAnalyticsContext, so the snapshot source depends on the player
     * state at that moment. The adState check below then decides whether onAdStart is sent.
     */
    private fun bindAdStartEvents() {
        bindUntilStopView(
            localPlayer.getAdPlayerSubject()
                .switchMap { it.adStarts }
                .observeOn(Schedulers.io())
                .switchMap { getAnalyticsContext() }
                .subscribe(
                    { (playerStatus, eventDistributor) ->
                        val adInfo = playerStatus.adState
                        if (adInfo != null && adInfo.isLoaded) {
                            eventDistributor.onAdStart(playerStatus)
                        }
                    },
                    { error -> logAdStartBindError(error) }
                )
        )
    }

    /**
     * Pairs each sleep-timer duration with a fresh context, so the listener gets the duration that
     * triggered it. The switchMap runs before observeOn, so the context is built on the emitting
     * thread.
     */
    private fun bindSleepTimerEvents() {
        bindUntilStopView(
            localPlayer.getSleepTimerChoice()
                .switchMap { duration -> getAnalyticsContext().map { duration to it } }
                .observeOn(Schedulers.io())
                .subscribe(
                    { (duration, analyticsContext) ->
                        analyticsContext.eventDistributor.onSleepTimerEnabled(analyticsContext.playerStatus, duration)
                    },
                    { error -> logSleepTimerBindError(error) }
                )
        )
    }

    /**
     * Emits once and completes. zip waits for both the listener and the snapshot, so with no
     * listener in the subject the event waits until one is pushed. switchMap in the callers then
     * drops it if a newer trigger arrives first.
     */
    private fun getAnalyticsContext(): p_2<AnalyticsContext> {
        val distributorStream = logEventDistributor.take(1L)
        val statusStream = getPlayerStatus().take(1L)
        // The pair here is ordered (distributor, playerStatus), the reverse of AnalyticsContext.
        // The map lambda reorders the two values, so keep both sides in step if either changes.
        return Observables.zip(
            distributorStream,
            statusStream
        ).map { (distributor, playerStatus) -> AnalyticsContext(playerStatus, distributor) }
    }

    /**
     * Same as getAnalyticsContext, but the snapshot is always built from content sources.
     */
    private fun getContentPlayingAnalyticsStream(): p_2<AnalyticsContext> {
        val distributorStream = logEventDistributor.take(1L)
        val playerStatusStream = getPlayerCurrentStatusPlayingContent().take(1L)
        return Observables.zip(
            distributorStream,
            playerStatusStream
        ).map { (distributor, playerStatus) -> AnalyticsContext(playerStatus, distributor) }
    }

    /**
     * Same as getAnalyticsContext, but the snapshot is always built from ad sources. It waits for
     * an ad with a non-blank id.
     */
    private fun getPlayingAdsAnalyticsStream(): p_2<AnalyticsContext> {
        val distributorStream = logEventDistributor.take(1L)
        val playerStatusStream = getPlayerCurrentStatusPlayingAds().take(1L)
        return Observables.zip(
            distributorStream,
            playerStatusStream
        ).map { (distributor, playerStatus) -> AnalyticsContext(playerStatus, distributor) }
    }

    /**
     * Content end is driven by the content player's pauseSubject.
     */
    private fun bindContentEndEvents() {
        bindUntilStopView(
            localPlayer.contentPlayerSubject
                .switchMap { it.pauseSubject }
                .observeOn(Schedulers.io())
                .switchMap { getAnalyticsContext() }
                .subscribe(
                    { (playerStatus, eventDistributor) ->
                        eventDistributor.onContentEnd(playerStatus)
                    },
                    { error -> logContentEndBindError(error) }
                )
        )
    }

    /**
     * One onVideoStart for each getContentSwitched emission.
     */
    private fun bindVideoStartEvents() {
        bindUntilStopView(
            localPlayer.getContentSwitched()
                .observeOn(Schedulers.io())
                .switchMap { getAnalyticsContext() }
                .subscribe(
                    { (playerStatus, eventDistributor) ->
                        eventDistributor.onVideoStart(playerStatus)
                    },
                    { error -> logVideoStartBindError(error) }
                )
        )
    }

    /**
     * A null value or a non-tracker listener falls back to the default spec.
     */
    private fun bindHeartbeatEvents() {
        val distributor = logEventDistributor.value
        // The heartbeat spec is resolved once, when bindAllEvents runs. A listener that does not
        // implement VideoAnalyticsTracker gets HeartBeatSpec.getDefault(), and later changes to the
        // subject do not alter the intervals.
        val heartbeatSpec = (distributor as? VideoAnalyticsTracker)?.getAdapter()
            ?: HeartBeatSpec.getDefault()

        // Fires at the cumulative sum of initialIntervals: with intervals [10, 20] the ticks come
        // at 10 s and then 30 s, because concatMap starts each timer after the previous one ends.
        val initialHeartbeatStream = p_2.fromIterable(heartbeatSpec.initialIntervals)
            .concatMap { n -> p_2.timer(n, TimeUnit.SECONDS) }

        // The repeating interval restarts whenever the media configuration changes. Audio playback
        // whose mediaType2 has an entry in overrideDefaults uses that entry; everything else uses
        // defaultInterval.
        val heartbeatStream = localPlayer.observeMediaConfiguration().switchMap { mediaConfig ->
            p_2.interval(
                if (mediaConfig.isAudioPlayback && heartbeatSpec.overrideDefaults.containsKey(mediaConfig.mediaType2)) {
                    heartbeatSpec.overrideDefaults.getValue(mediaConfig.mediaType2).toLong()
                } else {
                    heartbeatSpec.defaultInterval
                },
                TimeUnit.SECONDS
            )
        }

        // True while the player is buffering or playing content, false otherwise.
        val playingStates = PlayerStateSets.contentBufferingOrPlayingStates
        val playingContentPlayerStatus =
            localPlayer.getPlayerState()
                .map { playingStates.contains(it) }

        // Each heartbeat tick is only passed on while the player is in one of the playing states
        bindUntilStopView(
            localPlayer.contentPlayerSubject
                .switchMap { it.seekSubject }
                .switchMap {
                    // The periodic interval starts only after the initial timers complete. With
                    // initial [10] and default 60, ticks fall at 10 s, 70 s, 130 s and so on. Each
                    // seekSubject emission restarts the whole schedule from zero.
                    p_2.concat(
                        initialHeartbeatStream,
                        heartbeatStream
                    ).switchMap {
                        // Reads one player state per tick. A tick where the state is not in the
                        // playing set is dropped rather than delayed.
                        playingContentPlayerStatus.take(1L)
                    }
                        .filter { isPlaying -> isPlaying }
                        .map { Unit }
                }
                .observeOn(Schedulers.io())
                .switchMap { getAnalyticsContext() }
                .subscribe(
                    { (playerStatus, eventDistributor) ->
                        eventDistributor.onHeartbeat(playerStatus)
                    },
                    { error -> logHeartbeatBindError(error) }
                )
        )
    }

    /**
     * take(1) means only the first seekSubject emission arms this stream. After that, every
     * emission of the default speed, including its current value on subscribe, sends onTrickPlay.
     */
    private fun bindTrickplayEvents() {
        bindUntilStopView(
            localPlayer.contentPlayerSubject
                .switchMap { it.seekSubject }
                .take(1L)
                .switchMap {
                    // The playback speed is read from PlaybackSpeedHolder rather than from
                    // localPlayer.
                    PlaybackSpeedHolder.defaultSpeed.asObservable()
                        .switchMap { getAnalyticsContext() }
                }
                .observeOn(Schedulers.io())
                .subscribe(
                    { (playerStatus, eventDistributor) ->
                        eventDistributor.onTrickPlay(playerStatus)
                    },
                    { error -> logTrickplayBindError(error) }
                )
        )
    }

    /**
     * Returns the subject itself, so callers set the analytics listener by calling onNext on it.
     */
    fun getEventSubject(): BehaviorSubject<PlayerEventListener> {
        return logEventDistributor
    }

    /**
     * Chooses the source for each player state: states in PlayerStateSets.adStates build the ad
     * snapshot and all others build the content snapshot. switchMap drops a snapshot still being
     * built when the state changes.
     */
    private fun getPlayerStatus(): p_2<PlayerStatus> {
        return localPlayer.getPlayerState()
            .switchMap { playerState ->
                if (PlayerStateSets.adStates.contains(playerState)) {
                    getPlayerCurrentStatusPlayingAds()
                } else {
                    getPlayerCurrentStatusPlayingContent()
                }
            }
    }


    /**
     * Each source is limited to one value, so combineLatest emits exactly once, after all five
     * have produced a value. The sources map by position onto PlayerStatusCombiner: the current ad
     * becomes adState and getBufferingTime fills adBreakInfo.
     */
    private fun getPlayerCurrentStatusPlayingAds(): p_2<PlayerStatus> {
        return p_2.combineLatest(
            localPlayer.getLoadContext().take(1L),
            localPlayer.getCurrentAd().filter { ad ->
                ad.id.isNotBlank()
            }.take(1L),
            localPlayer.getProgressState().take(1L),
            localPlayer.getPlayerState().take(1L),
            localPlayer.getBufferingTime().take(1L),
            PlayerStatusCombiner()
        )
    }

    /**
     * Also emits exactly once. By position, the default speed fills speed, getBufferingTime fills
     * adBreakInfo, and the content player's own progress state fills seekEvent, while
     * getProgressState fills playbackPosition.
     */
    private fun getPlayerCurrentStatusPlayingContent(): p_2<PlayerStatus> {
        return p_2.combineLatest(
            localPlayer.getLoadContext().take(1L),
            localPlayer.getProgressState().take(1L),
            localPlayer.getPlayerState().take(1L),
            PlaybackSpeedHolder.defaultSpeed.asObservable().take(1L),
            localPlayer.getBufferingTime().take(1L),
            localPlayer.contentPlayerSubject.switchMap { it.progressState.asObservable() }.take(1L),
            PlayerStatusSpeedCombiner()
        )
    }


    /**
     * Builds an ad snapshot. adState and loadContext are set after construction because the
     * constructor used here takes only four values.
     */
    class PlayerStatusCombiner :
        h_2<LoadContext, AdState, PlaybackPosition, PlayerState, AdBreakInfo, PlayerStatus> {
        override fun apply(
            loadContext: LoadContext,
            adState: AdState,
            playbackPosition: PlaybackPosition,
            playerState: PlayerState,
            adBreakInfo: AdBreakInfo
        ): PlayerStatus {
            val playerStatus = PlayerStatus(
                loadContext.mediaConfiguration,
                playerState,
                playbackPosition,
                adBreakInfo
            )

            // Set the additional fields
            playerStatus.adState = adState
            playerStatus.loadContext = loadContext

            return playerStatus
        }
    }
    /**
     * Builds a content snapshot with speed narrowed from Double to Float. Unlike the ad combiner,
     * it sets loadContext but not adState.
     */
    class PlayerStatusSpeedCombiner :
        i_2<LoadContext, PlaybackPosition, PlayerState, Double, AdBreakInfo, SeekEvent, PlayerStatus> {
        override fun apply(
            loadContext: LoadContext,
            playbackPosition: PlaybackPosition,
            playerState: PlayerState,
            speed: Double,
            adBreakInfo: AdBreakInfo,
            seekEvent: SeekEvent
        ): PlayerStatus {
            val playerStatus = PlayerStatus(
                loadContext.mediaConfiguration,
                playerState,
                playbackPosition,
                adBreakInfo,
                speed.toFloat(),
                seekEvent
            )

            // Set the additional field
            playerStatus.loadContext = loadContext
            return playerStatus
        }
    }


    /**
     * Callers destructure this as (playerStatus, eventDistributor), which follows the declaration
     * order here. getAnalyticsContext and the two other builders must keep creating it in that
     * order.
     */
    private data class AnalyticsContext(
        val playerStatus: PlayerStatus,
        val eventDistributor: PlayerEventListener
    )

    /**
     * Error handlers for the subscriptions. Each one only logs through Timber, and because the
     * error has ended that stream, the event type stays silent until the next bind.
     */
    companion object {
        private fun logContentEndBindError(e: Throwable) {
            Timber.e(e, "Failed to bind content end events")
        }

        private fun logVideoStartBindError(e: Throwable) {
            Timber.e(e, "Failed to bind video start events")
        }

        private fun logContentStartBindError(e: Throwable) {
            Timber.e(e, "Failed to bind content start events")
        }

        private fun logHeartbeatBindError(e: Throwable) {
            Timber.e(e, "Failed to bind hearbeat events")
        }

        private fun logPauseButtonError(e: Throwable) {
            Timber.e(e, "Failed to send pause button event")
        }

        private fun logPlayButtonError(e: Throwable) {
            Timber.e(e, "Failed to send play button event")
        }

        private fun logStopError(e: Throwable) {
            Timber.e(e, "Failed to send stop event")
        }

        private fun logPauseBindError(e: Throwable) {
            Timber.e(e, "Failed to bind pause events")
        }

        private fun logTrickplayBindError(e: Throwable) {
            Timber.e(e, "Failed to bind trickplay events")
        }

        private fun logResumeBindError(e: Throwable) {
            Timber.e(e, "Failed to bind resume events")
        }
        /**
         * Kept separate from logResumeBindError so content and ad resume failures can be told
         * apart in the log.
         */
        private fun logContentResumeBindError(e: Throwable) {
            Timber.e(e, "Failed to bind content resume events")
        }

        private fun logSleepTimerBindError(e: Throwable) {
            Timber.e(e, "Failed to bind sleeptimer events")
        }

        private fun logAdStartBindError(e: Throwable) {
            Timber.e(e, "Failed to bind ad start events")
        }

        private fun logSeekBindError(e: Throwable) {
            Timber.e(e, "Failed to bind seek events")
        }

        private fun logAdEndBindError(e: Throwable) {
            Timber.e(e, "Failed to bind ad end events")
        }
    }

}
