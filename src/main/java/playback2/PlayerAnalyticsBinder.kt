package playback2

import analytics3.PlayerEventListener
import analytics3.VideoAnalyticsTracker
import app.config2.HeartBeatSpec
import app.playback.BasePlayer
import app.playback.SeekEvent
import hn.p_2
import java.util.concurrent.TimeUnit
import app.functional.h_2
import app.functional.i_2
import player.LoadContext
import player.PlayerState
import player.PlayerStateSets
import playerstatus.AdBreakInfo
import playback.AdState
import playback.PlaybackPosition
import playerstatus.PlayerStatus
import reactive.DisposableViewModel
import wn.b_2
import wn.c_2
import timber.log.Timber

class PlayerAnalyticsBinder(
    private val localPlayer: BasePlayer
) : DisposableViewModel() {

    private val logEventDistributor: io.reactivex.subjects.a_2<PlayerEventListener> =
        io.reactivex.subjects.a_2.f1()

    /**
     * Each call registers a new set of bindings. Heartbeats are bound first, which is when their
     * spec is read from the subject.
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

    override fun clearOnStopView() {
        // The stop event is sent only if the player is currently in one of the started states, so
        // a player that never started reports no stop. It uses bindUntilDetach, not
        // bindUntilStopView, and is issued before super.clearOnStopView() runs.
        val started = PlayerStateSets.getStartedStates().contains(localPlayer.getCurrentPlayerState())
        if (started) {
            sendStopEvent()
        }
        super.clearOnStopView()
    }

    private fun bindContentStartEvents() {
        bindUntilStopView(
            localPlayer.contentPlayerSubject
                .M0 { it.contentStarts }
                .r0(xn.a_2.b())
                .M0 { getAnalyticsContext() }
                .H0(
                    { (playerStatus, eventDistributor) ->
                        eventDistributor.onContentStart(playerStatus)
                    },
                    { error -> logContentStartBindError(error) }
                )
        )
    }


    /**
     * Button events are bound with bindUntilDetach, so they are not tied to the stop-view
     * lifetime.
     */
    fun sendPlayButtonEvent() {
        bindUntilDetach(
            getAnalyticsContext()
                .r0(xn.a_2.b())
                .H0(
                    { (playerStatus, eventDistributor) ->
                        eventDistributor.onPlayButton(playerStatus)
                    },
                    { error -> logPlayButtonError(error) }
                )
        )
    }

    fun sendPauseButtonEvent() {
        bindUntilDetach(
            getAnalyticsContext()
                .r0(xn.a_2.b())
                .H0(
                    { (playerStatus, eventDistributor) ->
                        eventDistributor.onPauseButton(playerStatus)
                    },
                    { error -> logPauseButtonError(error) }
                )
        )
    }

    private fun sendStopEvent() {
        bindUntilDetach(
            getAnalyticsContext()
                .r0(xn.a_2.b())
                .H0(
                    { (playerStatus, eventDistributor) ->
                        eventDistributor.onStop(playerStatus)
                    },
                    { error -> logStopError(error) }
                )
        )
    }

    private fun bindPauseEvents() {
        // Content pauses are reached only by way of contentStarts. Ad pauses come straight from
        // the ad player subject. Both end in the same onPause call.
        val playStream = localPlayer.contentPlayerSubject.M0 { it.contentStarts }
        val pauseStream = localPlayer.contentPlayerSubject.M0 { it.contentPauses }
        bindUntilStopView(
            p_2.o0(
                playStream.M0 { pauseStream },
                localPlayer.getAdPlayerSubject().M0 { it.adPauses }
            )
                .r0(xn.a_2.b())
                .M0 { getAnalyticsContext() }
                .H0(
                    { (playerStatus, eventDistributor) ->
                        eventDistributor.onPause(playerStatus)
                    },
                    { error -> logPauseBindError(error) }
                )
        )
    }

    private fun bindResumeEvents() {
        val contentResumeStream = localPlayer.contentPlayerSubject.M0 { it.contentResumes }
        val adResumeStream = localPlayer.getAdPlayerSubject().M0 { it.adResumes }

        // Content resumes take their status from the content-playing stream, and ad resumes from
        // the playing-ads stream, regardless of the current player state.
        bindUntilStopView(
            contentResumeStream
                .r0(xn.a_2.b())
                .M0 { getContentPlayingAnalyticsStream() }
                .H0(
                    { (playerStatus, eventDistributor) ->
                        eventDistributor.onResume(playerStatus)
                    },
                    { error -> logContentResumeBindError(error) }
                )
        )

        bindUntilStopView(
            adResumeStream
                .M0 { getPlayingAdsAnalyticsStream() }
                .H0(
                    { (playerStatus, eventDistributor) ->
                        eventDistributor.onResume(playerStatus)
                    },
                    { error -> logResumeBindError(error) }
                )
        )
    }

    private fun bindAdEndEvents() {
        bindUntilStopView(
            localPlayer.getAdPlayerSubject()
                .M0 { it.adEnds }
                .r0(xn.a_2.b())
                .M0 { getPlayingAdsAnalyticsStream() }
                .H0(
                    { (playerStatus, eventDistributor) ->
                        val adInfo = playerStatus.adState
                        // Ad end is reported only for a non-null adState that is loaded. Otherwise
                        // the event is dropped without any log entry.
                        if (adInfo != null && adInfo.isLoaded) {
                            eventDistributor.onAdEnd(playerStatus)
                        }
                    },
                    { error -> logAdEndBindError(error) }
                )
        )
    }

    private fun bindSeekEvents() {
        bindUntilStopView(
            localPlayer.contentPlayerSubject
                .M0 { it.seekEvent.asObservable() }
                .U { it.isSeeking }
                .G()
                .r0(xn.a_2.b())
                .M0 { getAnalyticsContext() }
                .H0(
                    { (playerStatus, eventDistributor) ->
                        eventDistributor.onSeek(playerStatus)
                    },
                    { error -> logSeekBindError(error) }
                )
        )
    }

    private fun bindAdStartEvents() {
        bindUntilStopView(
            localPlayer.getAdPlayerSubject()
                .M0 { it.adStarts }
                .r0(xn.a_2.b())
                .M0 { getAnalyticsContext() }
                .H0(
                    { (playerStatus, eventDistributor) ->
                        val adInfo = playerStatus.adState
                        // Same rule as ad end: an ad start without a loaded adState is dropped
                        // silently.
                        if (adInfo != null && adInfo.isLoaded) {
                            eventDistributor.onAdStart(playerStatus)
                        }
                    },
                    { error -> logAdStartBindError(error) }
                )
        )
    }

    /**
     * Each sleep timer choice is paired with an analytics context, and the chosen duration is
     * passed alongside the status.
     */
    private fun bindSleepTimerEvents() {
        bindUntilStopView(
            b_2.a_5.a(
                localPlayer.getSleepTimerChoice(),
                getAnalyticsContext().O0(1L)
            )
                .r0(xn.a_2.b())
                .H0(
                    { (duration, analyticsContext) ->
                        analyticsContext.eventDistributor.onSleepTimer(analyticsContext.playerStatus, duration)
                    },
                    { error -> logSleepTimerBindError(error) }
                )
        )
    }

    private fun getAnalyticsContext(): p_2<AnalyticsContext> {
        val distributorStream = logEventDistributor.O0(1L)
        val statusStream = getPlayerStatus().O0(1L)
        // The pair here is ordered (distributor, playerStatus), the reverse of AnalyticsContext.
        // The n0 lambda reorders the two values, so keep both sides in step if either changes.
        return c_2.a(
            distributorStream,
            statusStream
        ).n0 { (distributor, playerStatus) -> AnalyticsContext(playerStatus, distributor) }
    }

    private fun getContentPlayingAnalyticsStream(): p_2<AnalyticsContext> {
        val distributorStream = logEventDistributor.O0(1L)
        val playerStatusStream = getPlayerCurrentStatusPlayingContent().O0(1L)
        return c_2.a(
            distributorStream,
            playerStatusStream
        ).n0 { (distributor, playerStatus) -> AnalyticsContext(playerStatus, distributor) }
    }

    private fun getPlayingAdsAnalyticsStream(): p_2<AnalyticsContext> {
        val distributorStream = logEventDistributor.O0(1L)
        val playerStatusStream = getPlayerCurrentStatusPlayingAds().O0(1L)
        return c_2.a(
            distributorStream,
            playerStatusStream
        ).n0 { (distributor, playerStatus) -> AnalyticsContext(playerStatus, distributor) }
    }

    private fun bindContentEndEvents() {
        bindUntilStopView(
            localPlayer.contentPlayerSubject
                .M0 { it.contentEnds }
                .r0(xn.a_2.b())
                .M0 { getAnalyticsContext() }
                .H0(
                    { (playerStatus, eventDistributor) ->
                        eventDistributor.onContentEnd(playerStatus)
                    },
                    { error -> logContentEndBindError(error) }
                )
        )
    }

    private fun bindVideoStartEvents() {
        bindUntilStopView(
            localPlayer.getContentSwitched()
                .r0(xn.a_2.b())
                .M0 { getAnalyticsContext() }
                .H0(
                    { (playerStatus, eventDistributor) ->
                        eventDistributor.onVideoStart(playerStatus)
                    },
                    { error -> logVideoStartBindError(error) }
                )
        )
    }

    private fun bindHeartbeatEvents() {
        val distributor = logEventDistributor.h1()
        // The heartbeat spec is resolved once, when bindAllEvents runs. A listener that does not
        // implement VideoAnalyticsTracker gets HeartBeatSpec.default, and later changes to the
        // subject do not alter the intervals.
        val heartbeatSpec = (distributor as? VideoAnalyticsTracker)?.getAdapter()
            ?: HeartBeatSpec.default

        // Each value in initialIntervals is taken as a number of seconds.
        val initialHeartbeatStream = p_2.e0(heartbeatSpec.initialIntervals)
            .w { n -> p_2.R0(n, TimeUnit.SECONDS) }

        val heartbeatStream = localPlayer.observeMediaConfiguration().M0 { mediaConfig ->
            p_2.j0(
                if (mediaConfig.isAudioPlayback && heartbeatSpec.overrideDefaults.containsKey(mediaConfig.mediaType2)) {
                    heartbeatSpec.overrideDefaults.getValue(mediaConfig.mediaType2).toLong()
                } else {
                    heartbeatSpec.defaultInterval
                },
                TimeUnit.SECONDS
            )
        }

        // Despite the variable name, membership is tested against the content buffering states.
        // Any state outside that set stops heartbeats from being passed on.
        val playingStates = PlayerStateSets.getContentBufferingStates()
        val playingContentPlayerStatus =
            localPlayer.getPlayerState()
                .n0 { playingStates.contains(it) }

        // Each heartbeat tick is only passed on while the player is in one of the playing states
        bindUntilStopView(
            localPlayer.contentPlayerSubject
                .M0 { it.contentStarts }
                .M0 {
                    p_2.u(
                        initialHeartbeatStream,
                        heartbeatStream
                    ).M0 {
                        playingContentPlayerStatus.O0(1L)
                    }
                        .U { isPlaying -> isPlaying }
                        .n0 { Unit }
                }
                .r0(xn.a_2.b())
                .M0 { getAnalyticsContext() }
                .H0(
                    { (playerStatus, eventDistributor) ->
                        eventDistributor.onHeartbeat(playerStatus)
                    },
                    { error -> logHeartbeatBindError(error) }
                )
        )
    }

    private fun bindTrickplayEvents() {
        bindUntilStopView(
            localPlayer.contentPlayerSubject
                .M0 { it.contentStarts }
                .O0(1L)
                .M0 {
                    // The playback speed is read from PlayerExtensionFeatures rather than from
                    // localPlayer.
                    PlayerExtensionFeatures.playbackSpeed.asObservable()
                        .M0 { getAnalyticsContext() }
                }
                .r0(xn.a_2.b())
                .H0(
                    { (playerStatus, eventDistributor) ->
                        eventDistributor.onTrickplay(playerStatus)
                    },
                    { error -> logTrickplayBindError(error) }
                )
        )
    }

    /**
     * This returns the same subject that every analytics context reads its listener from. Whatever
     * listener is placed here receives all events bound by this class.
     */
    fun getEventSubject(): io.reactivex.subjects.a_2<PlayerEventListener> {
        return logEventDistributor
    }

    /**
     * The ad status path is chosen only for states in getAdStates(); every other state, including
     * unknown ones, uses the content path. Ad statuses carry adState but no speed or seek event.
     * Content statuses carry speed and seek event but no adState.
     */
    private fun getPlayerStatus(): p_2<PlayerStatus> {
        return localPlayer.getPlayerState()
            .M0 { playerState ->
                if (PlayerStateSets.getAdStates().contains(playerState)) {
                    getPlayerCurrentStatusPlayingAds()
                } else {
                    getPlayerCurrentStatusPlayingContent()
                }
            }
    }


    private fun getPlayerCurrentStatusPlayingAds(): p_2<PlayerStatus> {
        return p_2.m(
            localPlayer.getLoadContext().O0(1L),
            localPlayer.getCurrentAd().U { ad ->
                ad.id.isNotBlank()
            }.O0(1L),
            localPlayer.getProgressState().O0(1L),
            localPlayer.getPlayerState().O0(1L),
            localPlayer.getBufferingTime().O0(1L),
            PlayerStatusCombiner()
        )
    }

    private fun getPlayerCurrentStatusPlayingContent(): p_2<PlayerStatus> {
        return p_2.l(
            localPlayer.getLoadContext().O0(1L),
            localPlayer.getProgressState().O0(1L),
            localPlayer.getPlayerState().O0(1L),
            PlayerExtensionFeatures.playbackSpeed.asObservable().O0(1L),
            localPlayer.getBufferingTime().O0(1L),
            localPlayer.contentPlayerSubject.M0 { it.seekEvent.asObservable() }.O0(1L),
            PlayerStatusSpeedCombiner()
        )
    }


    class PlayerStatusCombiner :
        h_2<LoadContext, AdState, PlaybackPosition, PlayerState, AdBreakInfo, PlayerStatus> {
        /**
         * The constructor takes only media, state, position and break info. adState and
         * loadContext must be assigned afterwards, or the status will not carry them.
         */
        override fun a(
            loadContext: LoadContext,
            adState: AdState,
            playbackPosition: PlaybackPosition,
            playerState: PlayerState,
            adBreakInfo: AdBreakInfo
        ): PlayerStatus {
            val playerStatus = PlayerStatus(
                loadContext.request.media,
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
    class PlayerStatusSpeedCombiner :
        i_2<LoadContext, PlaybackPosition, PlayerState, Double, AdBreakInfo, SeekEvent, PlayerStatus> {
        override fun a(
            loadContext: LoadContext,
            playbackPosition: PlaybackPosition,
            playerState: PlayerState,
            speed: Double,
            adBreakInfo: AdBreakInfo,
            seekEvent: SeekEvent
        ): PlayerStatus {
            // The Double speed is narrowed to Float here. adState is not assigned on this path.
            val playerStatus = PlayerStatus(
                loadContext.request.media,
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
     * Callers destructure this as (playerStatus, eventDistributor), so the field order decides
     * which value each lambda receives. Swapping the fields would swap the two values in every
     * handler.
     */
    private data class AnalyticsContext(
        val playerStatus: PlayerStatus,
        val eventDistributor: PlayerEventListener
    )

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
            Timber.e("Failed to bind hearbeat events")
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
