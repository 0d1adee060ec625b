/*
 * Plays ad breaks for a content stream through an ad library context. The first load context
 * triggers setup: an ad manager and context are built, event handlers are registered, and an ad
 * request is sent. A completed request publishes an AdBreakQueue into adContexts, and requestAds
 * reads that queue to pick a slot. Slot and impression events then update the shared state: slots,
 * adInstances, currentlyPlayingType, currentlyPlayingAd and adPosition. A failed setup or request
 * publishes an empty queue instead, so code waiting on adContexts still receives one.
 */
package ads.freewheel

import ads.AdBreak
import ads.AdBreakQueue
import ads.BaseAdPlayer
import playback.AdState
import playback.PlaybackPosition
import fk.AnalyticsParams
import fk.BaseAnalyticsTracker
import android.app.Activity
import android.util.AndroidRuntimeException
import android.widget.FrameLayout
import app.backend.StreamException
import app.playback2.MediaConfiguration
import hn.p_2
import java.util.concurrent.TimeUnit
import logging.Log2
import playback2.PlayerErrorException
import player.LoadContext
import player.PlayerState
import reactive.CurrentValue
import reactive.LifecycleProvider
import tv.freewheel.ad.interfaces.IAdInstance
import tv.freewheel.ad.interfaces.ISlot

/**
 * Must be initialized before the load context arrives, because that arrival is what creates
 * fwContext.
 */
@Suppress("TooManyFunctions")
internal class FreeWheelAdController(
    private val activity: Activity,
    private val lifecycleProvider: LifecycleProvider,
    private val env: BaseAnalyticsTracker
) : BaseAdPlayer() {

    /**
     * Set only in initFwContext, and only when context creation does not throw. release,
     * bindPlayerState and observeLifecycle check isInitialized first; onAdClick, playSlot,
     * onAdSlotEnding and onAdRequestSucceeded do not.
     */
    private lateinit var fwContext: qv.a_2

    private lateinit var fwConstants: qv.d_2

    private lateinit var adManager: qv.c_2

    /**
     * Holds the AdBreakQueue from a completed ad request, or the empty queue from skipAllAds.
     * adBreaks, isPlaying, requestAds and the player-state and lifecycle forwarding all depend on
     * it.
     */
    private val adContexts: io.reactivex.subjects.a_2<AdBreakQueue> = io.reactivex.subjects.a_2.f1()

    /**
     * Set by startPlayingAds before a slot is chosen. Slot endings, errors and toAdBreak read it,
     * so every event is attributed to the last requested type.
     */
    private var currentlyPlayingType: AdState.Type = AdState.Type.preroll

    /**
     * Holds the slot last passed to playSlot; pause, stop, resume and onAdError act on it.
     */
    private val slots: io.reactivex.subjects.a_2<ISlot> = io.reactivex.subjects.a_2.f1()

    /**
     * Fed by onAdImpressionStarted; drives currentlyPlayingAd, the playhead ticker and click
     * handling.
     */
    private val adInstances: io.reactivex.subjects.a_2<IAdInstance> = io.reactivex.subjects.a_2.f1()

    /**
     * Starts as the no-ad state and returns to it after a slot ends or when no slot is found.
     */
    private val currentlyPlayingAd: CurrentValue<AdState> = CurrentValue.of(AdState.getNoAdInstance())

    /**
     * 0 when the load context is muted, otherwise 1, matching the volume given to the new context.
     */
    private val volume: io.reactivex.subjects.b_2<Float> = io.reactivex.subjects.b_2.f1()

    override fun observeAdBreaks(): p_2<List<AdBreak>> {
        // Both adProgressTypes and errors are turned into Unit, so either one acts as a trigger
        // for reading the break list again from adContexts.
        return adProgressTypes.n0 { Unit }
            .p0(errors.n0 { Unit })
            .F0(Unit)
            .M0 { _ ->
                adContexts
                    .f0()
                    .n0 { c: AdBreakQueue -> c.adBreaks }
            }
    }

    override val adBreaks: List<AdBreak>
        get() {
            // Before any queue exists this is an empty list rather than null.
            return adContexts
                .h1()
                ?.remainingAdBreaks
                ?: emptyList()
        }

    /**
     * True only when a queue exists and that queue reports no prerolls.
     */
    override val isPlaying: Boolean
        get() =
            adContexts.h1() != null
                    && adContexts.h1()!!.hasNoPreRolls()

    override fun observeCurrentAd() = currentlyPlayingAd.asObservable().G()

    /**
     * Does nothing when no ad instance has started yet. It reads fwContext without an
     * isInitialized check.
     */
    fun onAdClick() {
        Log2.info("adClick()")
        adInstances
            .h1()
            ?.K0()
            ?.M0(fwContext.f().T())
    }

    override fun pause() {
        Log2.debug("Pause")
        slots
            .h1()
            ?.pause()
    }

    /**
     * Pauses first and then stops, both on the same current slot.
     */
    override fun stop() {
        Log2.debug("Stop")
        pause()
        slots
            .h1()
            ?.stop()
    }

    /**
     * The steps run in order: stop the slot, drop the subscriptions, tear down the context only if
     * it was created, and clear the overlay if one is set.
     */
    override fun release() {
        Log2.debug("Release")
        stop()
        releaseDisposables()
        if(::fwContext.isInitialized){
            fwContext.d()
        }
        adOverlay?.removeAllViews()
    }

    override fun resume() {
        Log2.debug("resume")
        slots
            .h1()
            ?.o()
    }

    /**
     * observeContentPlayer comes first because it starts the ad request that the other
     * subscriptions wait for.
     */
    override fun initialize() {
        Log2.debug("initialize")
        observeContentPlayer()
        observeLifecycle(lifecycleProvider)
        startPlayheadTicker()
        observeAdInstances()
    }

    override fun observePlaying(): p_2<Boolean> {
        return adContexts
            .n0 { true }
    }

    /**
     * The previous slot is stopped before the new one replaces it in slots. The overlay is passed
     * to k0 again when A() finds none, because onAdSlotEnding calls k0(null) after every slot.
     */
    private fun playSlot(slot: ISlot) {
        slots
            .h1()
            ?.stop()
        slots.e(slot)
        if ((fwContext as ov.c_2).A() == null) {
            fwContext.k0(adOverlay)
        }
        Log2.debug("play slot ${slot.q0()}")
        slot.w()
    }

    override fun setAdOverlay(adOverlay: FrameLayout) {
        super.setAdOverlay(adOverlay)
        Log2.debug("initViews")
    }

    /**
     * Pairs the queue from adContexts with the requested type and position, then starts playback
     * on the thread given by kn.a_2.b().
     */
    override fun requestAds(type: AdState.Type, positionMs: Long, durationMs: Long) {
        Log2.info("requestAds ${type.name}")
        bindUntilDetach(
            adContexts
                .O0(1)
                .n0 { c -> AdPlayRequest(c, type, positionMs, durationMs) }
                .r0(kn.a_2.b())
                .G0 {
                    startPlayingAds(it)
                }
        )
    }

    /**
     * The type is recorded before nextSlot is called, so a missing slot is reported under the
     * requested type.
     */
    private fun startPlayingAds(request: AdPlayRequest) {
        Log2.debug("startPlayingAds")
        currentlyPlayingType = request.type

        val slot = request
                .ads
                .nextSlot(
                    adType = currentlyPlayingType,
                    positionMs = request.positionMs,
                    durationMs = request.durationMs,
                    true
                )
            // With no matching slot, noSlotToPlay reports the type as done, so callers are not
            // left waiting for an ad.
            if (slot != null) {
                playSlot(slot)
            } else {
                noSlotToPlay(request)
            }
        }

    /**
     * Player states reach the context only after a queue exists. For example, BufferingContent
     * maps to PLAYING and PlayingAd maps to PAUSED.
     */
    fun bindPlayerState(playerStateObservable: p_2<PlayerState>) {
        bindUntilDetach(
            adContexts
                .M0 { playerStateObservable.n0(::mapPlayerState).G() }
                .G0 { if (::fwContext.isInitialized) fwContext.y0(it) }
        )
    }

    /**
     * A muted load context sets the volume to 0f, otherwise 1f. If context creation throws
     * AndroidRuntimeException, every ad is skipped, and no listeners or request are set up.
     */
    private fun initFwContext(loadContext: LoadContext) {
        Log2.debug("initializing")
        val adProfile = AnalyticsParams(loadContext.mediaConfiguration, env.options, env.account.profile)

        adManager = createAdManager(loadContext.mediaConfiguration)
        try {
            volume.e(if (loadContext.muted) 0f else 1f)
            fwContext = createFwContext(adManager, activity, if (loadContext.muted) 0f else 1f)
        }catch (t: AndroidRuntimeException){
            skipAllAds()
            return
        }

        Log2.debug("FWContext initialized")

        // Listeners are registered before the request is sent, so the completion event has a
        // handler.
        val constants = fwContext.f()
        registerAdListeners(constants)
        fwContext.S(buildAdRequest(adProfile), 10.0)
    }

    /**
     * Resets the current ad and emits the requested type as finished.
     */
    private fun noSlotToPlay(request: AdPlayRequest) {
        Log2.debug("no slot to play")
        currentlyPlayingAd.value = AdState.getNoAdInstance()
        adProgressTypes.e(request.type)
    }

    /**
     * Publishes an empty queue, so anything reading adContexts still gets a value.
     */
    private fun skipAllAds() {
        Log2.debug("skipping all ads")
        val breakQueue = AdBreakQueue.empty()
        adContexts.e(breakQueue)
    }


    @Suppress("LongMethod")
    private fun registerAdListeners(constants: qv.d_2) {
        fwConstants = constants
        fwContext.E0(constants.G()) {
            onAdRequestStarted(it)
        }

        fwContext.E0(constants.Z()) {
            onAdRequestCompleted(it, constants)
        }

        fwContext.E0(constants.b0()) {
            onAdSlotStarted(it)
        }

        fwContext.E0(constants.W()) {
            onAdSlotEnding(it)
        }

        fwContext.E0(constants.m()) {
            onAdError(it)
        }

        fwContext.E0(constants.S()) {
            onAdImpressionStarted(it)
        }
        fwContext.E0(constants.h()) {
            onAdImpressionEnded(it)
        }

        fwContext.E0(constants.F()) {
            onAdImpressionResumed(it)
        }

        fwContext.E0(constants.r()) {
            onAdImpressionPaused(it)
        }

        fwContext.E0(constants.T()) {
            Log2.info("adClicked()")
        }
    }

    private fun onAdRequestStarted(event: qv.g_2) {
        Log2.debug("Ad request started")
    }

    /**
     * Success is decided by the value stored under constants.O(). It counts only when its text is
     * "true", compared ignoring case. Missing data, a missing key or any other text takes the
     * failure path.
     */
    private fun onAdRequestCompleted(event: qv.g_2, constants: qv.d_2) {
        val success = event
            .data
            ?.get(constants.O())
            ?.toString()
            ?.toBoolean()
        if (success == true) {
            onAdRequestSucceeded()
        } else {
            onAdRequestFailed()
        }
    }

    private fun onAdRequestFailed() {
        Log2.debug("Ad request completed - failed, skipping ads")
        skipAllAds()
    }

    /**
     * Midroll breaks already watched during this content are removed before the queue is
     * published. With no load context, the list is empty and nothing is removed.
     */
    private fun onAdRequestSucceeded() {
        Log2.debug("Ad request completed - success")
        val breakQueue = AdBreakQueue(fwContext)

        val watchedAdBreaks = loadContext
            .h1()
            ?.midrollBreaksAlreadyWatchedMs
            ?.breaks
            ?: emptyList()
        if(watchedAdBreaks.isNotEmpty()){
            Log2.debug("Skipping ${watchedAdBreaks.size} midroll breaks because they were already shown during the playback of current content")
            breakQueue.removeBreaks(watchedAdBreaks)
        }

        Log2.debug("Ad request prerolls: ${breakQueue.preRollCount}")
        Log2.debug("Ad request midrolls: ${breakQueue.midRollCount}")
        Log2.debug("Ad request postrolls: ${breakQueue.postRollCount}")
        adContexts.e(breakQueue)
    }

    private fun onAdSlotStarted(event: qv.g_2) {
        Log2.debug("Ad Slot started")
    }

    private fun onAdSlotEnding(event: qv.g_2) {
        Log2.debug("Ad Slot ending")
        // The default wait is 300 ms. A slot with zero X() entries outside prerolls waits 300 +
        // 1700 = 2000 ms.
        var delayMs = AD_COMPLETE_DEFAULT_DELAY_MS
        val slot = slots.h1()
        // an empty slot outside the prerolls waits longer before it is reported as ended
        if (slot?.X()?.size == 0 && currentlyPlayingType != AdState.Type.preroll) {
            delayMs = DELAY_WHEN_NO_TOP_LEVEL
        }
        // After the delay, the overlay is detached, the slot is stopped, the type is reported as
        // finished, and the current ad is cleared, in that order.
        bindUntilDetach(
            p_2
                .R0(delayMs, TimeUnit.MILLISECONDS)
                .r0(kn.a_2.b())
                .G0 {
                    Log2.debug("Ad Slot ended")
                    fwContext.k0(null)
                    stop()
                    adProgressTypes.e(currentlyPlayingType)
                    currentlyPlayingAd.value = AdState.getNoAdInstance()
                }
        )
    }

    /**
     * The message uses the event's creativeId, errorCode and errorInfo, each with a fallback text
     * when missing.
     */
    private fun onAdError(event: qv.g_2) {
        Log2.error("Error event received $event")
        val errorInfo = with(event.data) {
            val creativeId = get("creativeId") ?: "unknown creativeId"

            val errorCode = get("errorCode") ?: "unknown"

            val errorInfo = get("errorInfo") ?: "no info"

            "Freewheel ad error: " +
                    "(creativeId:$creativeId) " +
                    "($errorCode) " +
                    "($errorInfo)"
        }

        // Always emitted as non-fatal. The fallback block runs only when no slot exists: it then
        // skips all ads, releases the controller and reports the type as finished.
        errors.e(PlayerErrorException(StreamException.ErrorType.NonFatal, errorInfo))
        slots
            .h1()
            ?.r0()
            ?: run {
                skipAllAds()
                release()
                adProgressTypes.e(currentlyPlayingType)
            }
    }

    /**
     * The position restarts at 0 of the ad's duration for each new impression.
     */
    private fun onAdImpressionStarted(event: qv.g_2) {
        Log2.debug("Ad impression started")
        val adInstance = event.data["adInstance"] as IAdInstance
        adInstances.e(adInstance)
        val adBreak = adInstance.toAdBreak()
        adPosition.value = PlaybackPosition(0, adBreak.duration.toLong(), false)
        adStarts.e(adBreak)
    }

    /**
     * The position is pinned to the full duration, for example 15000 of 15000 ms.
     */
    private fun onAdImpressionEnded(event: qv.g_2) {
        Log2.debug("Ad impression ended")
        val adInstance = event.data["adInstance"] as IAdInstance
        val adBreak = adInstance.toAdBreak()
        val millis = adBreak.duration.toLong()
        adPosition.value = PlaybackPosition(millis, millis, false)
        adEnds.e(adBreak)
    }

    private fun onAdImpressionResumed(event: qv.g_2) {
        Log2.debug("Ad impression resumed")
        val adInstance = event.data["adInstance"] as IAdInstance
        adResumes.e(adInstance.toAdBreak())
    }

    private fun onAdImpressionPaused(event: qv.g_2) {
        Log2.debug("Ad impression paused")
        val adInstance = event.data["adInstance"] as IAdInstance
        adPauses.e(adInstance.toAdBreak())
    }

    /**
     * Ad-related states all map to PAUSED, and states not listed map to STOPPED.
     */
    private fun mapPlayerState(playerState: PlayerState): qv.d_2.n_2 {
        return when (playerState) {
            PlayerState.PlayingContent, PlayerState.BufferingContent -> qv.d_2.n_2.PLAYING
            PlayerState.PausedContent, PlayerState.BufferingAd, PlayerState.PlayingAd, PlayerState.PausedAd -> qv.d_2.n_2.PAUSED
            PlayerState.EndedContent -> qv.d_2.n_2.COMPLETED
            else -> qv.d_2.n_2.STOPPED
        }
    }

    /**
     * Only the first load context initializes the ad context.
     */
    private fun observeContentPlayer() {
        bindUntilDetach(
            loadContext
                .O0(1)
                .G0 { loadContext ->
                    initFwContext(loadContext)
                }
        )
    }

    /**
     * Lifecycle events are forwarded only once a queue exists and the context is initialized.
     */
    private fun observeLifecycle(lifecycleProvider: LifecycleProvider) {
        bindUntilDetach(
            adContexts
                .M0 { _ -> lifecycleProvider
                    .observeLifecycle()
                    .n0(::mapLifecycle)}
                .G0 { if (::fwContext.isInitialized) fwContext.B0(it) })
    }

    private fun observeAdInstances() {
        bindUntilDetach(
            adInstances
                .G0 { currentlyPlayingAd.value = it.toAdBreak() }
        )
    }

    /**
     * Throws if loadContext holds no value, because of the !! on h1().
     */
    private fun IAdInstance.toAdBreak() = AdState.parseAd(
        loadContext.h1()!!.mediaConfiguration,
        this,
        currentlyPlayingType
    )

    /**
     * Volume, activity and overlay are set on the new context before it is returned.
     */
    private fun createFwContext(adManager: qv.c_2, activity: Activity, volume: Float) =
        with(adManager.b()) {
            u(volume)
            h0(activity)
            k0(adOverlay)
            this
        }

    /**
     * The ad manager is tied to the network id from the media configuration.
     */
    private fun createAdManager(mediaConfiguration: MediaConfiguration) =
        ov.f_2
            .c(activity)
            .apply {
                a(mediaConfiguration.networkIdAsInt)
            }

    /**
     * The ad size is taken from the current overlay size.
     */
    private fun buildAdRequest(adProfile: AnalyticsParams): rv.a_2 {
        val videoSize = adOverlaySize
        val size = tv.a_2(videoSize.width, videoSize.height)
        val request =
            rv.a_2(adProfile.contentType, adProfile.title, size).apply {
                s(rv.g_2(adProfile.analyticsKey, qv.d_2.d_3.CUSTOM))
                t(
                    rv.j_2(
                        adProfile.contentId,
                        qv.d_2.d_3.CUSTOM,
                        adProfile.durationMs,
                        qv.d_2.m_2.EXACT,
                        qv.d_2.l_2.ATTENDED
                    )
                )
                // Extra key-values are added only when ads are enabled. An ecid of "a,b" adds two
                // cdpSegments entries, and _fw_vcid2 is skipped when adId is blank.
                if (adProfile.isAdsEnabled) {
                    a(rv.e_2("_fw_did_google_advertising_id", adProfile.appId))
                    for (ecid in adProfile.ecid.split(",")) {
                        a(rv.e_2("cdpSegments", ecid))
                    }
                    if (adProfile.adId.isNotBlank())
                        a(rv.e_2("_fw_vcid2", adProfile.adId))
                }
            }
        return request
    }

    /**
     * Every second, the latest ad instance's r() value and duration are multiplied by 1000. For
     * example, a duration of 15.5 becomes 15500.
     */
    private fun startPlayheadTicker() {
        bindUntilDetach(
            p_2
                .h0(0, 1, TimeUnit.SECONDS)
                .M0 { adInstances }
                .n0 { ad ->
                    PlaybackPosition(
                        (ad.r() * 1000).toLong(),
                        (ad.duration * 1000).toLong(),
                        false
                    )
                }
                .G0 { adPosition.value = it }
        )
    }

    /**
     * Each lifecycle event maps to exactly one library state.
     */
    private fun mapLifecycle(lifecycleEvent: LifecycleProvider.LifecycleEvent): qv.d_2.b_2 {
        return when (lifecycleEvent) {
            LifecycleProvider.LifecycleEvent.CREATE -> qv.d_2.b_2.CREATED
            LifecycleProvider.LifecycleEvent.START -> qv.d_2.b_2.STARTED
            LifecycleProvider.LifecycleEvent.RESUME -> qv.d_2.b_2.RESUMED
            LifecycleProvider.LifecycleEvent.PAUSE -> qv.d_2.b_2.PAUSED
            LifecycleProvider.LifecycleEvent.STOP -> qv.d_2.b_2.STOPPED
            LifecycleProvider.LifecycleEvent.RESTART -> qv.d_2.b_2.RESTARTED
            LifecycleProvider.LifecycleEvent.DESTROY -> qv.d_2.b_2.DESTROYED
        }
    }

    /**
     * Delays used in onAdSlotEnding before a slot is reported as ended.
     */
    private companion object {
        const val AD_COMPLETE_DEFAULT_DELAY_MS = 300L

        const val DELAY_WHEN_NO_TOP_LEVEL = AD_COMPLETE_DEFAULT_DELAY_MS + 1700L
    }
}
