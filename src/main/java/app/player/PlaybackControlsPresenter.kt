/*
 * Drives a video player's control overlay. UI input is pushed into subjects (touches, taps,
 * seek-bar states, pause and replay requests), turned into player commands, and exposed back as
 * Observable streams for visibility, progress text, ad markers and next-media or recommendation
 * decisions. Most streams start from player.asObservable() and switchMap to the current
 * PlayerStateStore, so they follow whichever store is current. Subject input only has an effect
 * after subscribeAll, and each subscription is released through bindUntilDestroyView.
 * controlsVisibleState is the visibility state written by the seek, tap, toggle and auto-hide
 * paths; expansion separately tracks the drag between normal and expanded layouts.
 */
package app.player

import ads.AdBreak
import fk.BaseAnalyticsTracker
import android.view.MotionEvent
import app.content.model.MediaRepository
import app.player2.BasePlayer
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function3
import io.reactivex.rxkotlin.Observables
import org.joda.time.format.DateTimeFormat
import app.playback2.MediaConfiguration
import fi.pridarel.core.opal.api.OpalApiRepository
import io.reactivex.Observable as p_2
import io.reactivex.subjects.BehaviorSubject as a_2
import io.reactivex.subjects.PublishSubject as b_2
import org.joda.time.DateTime
import player.PlayerState
import player.PlayerStateStore
import player.PlayerStateSets
import reactive.BooleanObservables
import reactive.CurrentValue
import reactive.DisposableViewModel
import playback.AdState
import playback.PlaybackPosition
import state.SeekBarState
import java.util.EnumSet
import java.util.concurrent.TimeUnit

/**
 * Presenter that handles events related to video playback.
 */
open class PlaybackControlsPresenter(
    private val player: CurrentValue<PlayerStateStore>,
    private val pridarelEnv: BaseAnalyticsTracker,
    private val opalApiRepository: OpalApiRepository,
    private val mccRepository: MediaRepository
) : DisposableViewModel() {

    /**
     * Each emission makes subscribeControls take the next controlsToggle value. Being a
     * BehaviorSubject, that value is the latest one already set, if any.
     */
    private val pauseTriggers: a_2<Any> = a_2.create()
    /**
     * Read by onButtonChecked: true plays the player, false pauses it.
     */
    private val controlsToggle: a_2<Boolean> = a_2.create()

    /**
     * Starts at false, so subscribers see the controls hidden until something shows them.
     */
    private val controlsVisibleState: a_2<Boolean> = a_2.createDefault(false)
    private val interactions: a_2<Any> = a_2.create()
    /**
     * Exposed as endedSubject; subscribePause turns each emission into pauseAndShowControls.
     */
    private val tapEvents: a_2<Any> = a_2.create()
    /**
     * subscribeEnded turns each emission into endOfContent = true.
     */
    private val replayRequests: a_2<Any> = a_2.create()
    private val nextAvailable: a_2<Boolean> = a_2.createDefault(true)
    /**
     * Starts false and is set to true by onEnded. While true, nextInSequence reports false and
     * subscribeSeekBar skips its release.
     */
    private val endOfContent: a_2<Boolean> = a_2.createDefault(false)
    private val seekBarStates: a_2<SeekBarState> = a_2.create()
    /**
     * A PublishSubject replays nothing, so touches sent before subscribeEnd runs are not seen.
     */
    private val touchEvents: b_2<MotionEvent> = b_2.create()
    private val seekRewinds: a_2<SeekEvent> = a_2.create()

    /**
     * Kept between 0 (normal) and 0.7 (expanded); only those two exact values dispatch an
     * ExpansionState.
     */
    private var expansion = 0f

    /**
     * Registers every internal subscription; none of the subject inputs do anything before this
     * runs.
     */
    open fun subscribeAll() {
        subscribeControls()
        subscribeSeek()
        subscribeEnd()
        subscribePause()
        subscribeEnded()
        subscribeSeekBar()
    }

    fun setControlsVisible(visible: Boolean) {
        controlsVisibleState.onNext(visible)
    }

    /**
     * Treats offset as a factor around 1 and subtracts (1 - offset) from expansion on each call.
     * From 0.2, an offset of 1.3 gives 0.2 + 0.3 = 0.5, while an offset of 0.6 gives -0.2, which
     * is clamped to 0 and dispatches NORMAL.
     */
    fun setExpansion(offset: Float) {
        // Ignores further movement past a bound that has already been reached, so the same event
        // is not dispatched again.
        if (offset > 1f && expansion == 0.7f) return
        if (offset < 1f && expansion == 0f) return
        expansion -= 1 - offset
        expansion = expansion.coerceIn(0f, 0.7f)

        // Values in between dispatch nothing; only landing exactly on a bound changes the player's
        // expansion state.
        when (expansion) {
            0f -> {
                (player.currentValue as? PlayerStateStore)?.dispatchEvent(ExpansionState.NORMAL)
                    ?: return
            }
            0.7f -> {
                (player.currentValue as? PlayerStateStore)?.dispatchEvent(ExpansionState.EXPANDED)
                    ?: return
            }
            else -> return
        }
    }

    /**
     * Flips only from an exact bound. A partial value left by setExpansion, such as 0.35, makes
     * this a no-op.
     */
    fun toggleExpansion() {
        val current = expansion
        if (current == 0f) {
            (player.currentValue as? PlayerStateStore)?.dispatchEvent(ExpansionState.EXPANDED)
            expansion = 0.7f
        } else if (current == 0.7f) {
            (player.currentValue as? PlayerStateStore)?.dispatchEvent(ExpansionState.NORMAL)
            expansion = 0f
        }
    }

    /**
     * True while the player is in an ad state and the current playback info is clickable. The
     * inner switchMap is replaced on each state change, so leaving the ad state yields false right
     * away.
     */
    fun vpaidAd(): p_2<Boolean> {
        return player.asObservable()
            .switchMap { it.observePlayerState() }
            .switchMap {
                if (PlayerStateSets.adStates.contains(it)) {
                    player.asObservable()
                        .switchMap { it.observePlaybackInfo() }
                        .map { ad -> ad.clickable }
                } else p_2.just(false)
            }
            .distinctUntilChanged()
            .startWith(false)
    }

    open fun getControlsVisibleState(): p_2<Boolean> = controlsVisibleState.distinctUntilChanged()

    /**
     * Visible controls are reported as false while a clickable ad is showing.
     */
    fun controlsAndNoAd(): p_2<Boolean> =
        BooleanObservables.and(getControlsVisibleState(), BooleanObservables.not(vpaidAd()))

    fun showControlsNow() {
        controlsVisibleState.onNext(true)
    }

    fun notVpaidAd(): p_2<Boolean> {
        return BooleanObservables.not(vpaidAd())
    }

    private fun nextMediaFor(it: MediaConfiguration): p_2<MediaConfiguration> {
        return loadNextMedia(it)
    }

    private fun isEndedStateOf(state: PlayerState) = state == PlayerState.EndedContent

    private fun isEndedState(): p_2<Boolean> {
        return getPlayerState()
            .map { isEndedStateOf(it) }
    }

    /**
     * Follows nextInSequence2 to the first child video and then to that video's metadata. It
     * completes empty when there is no id, no child item, or the request fails.
     */
    private fun loadNextMedia(current: MediaConfiguration): p_2<MediaConfiguration> {
        return current.nextInSequence2?.let { nextId ->
            opalApiRepository.getVideosByParentIds(nextId)
                .switchMap { it.data.firstOrNull()?.let { item -> mccRepository.observeMetadata(item.id) } ?: p_2.empty() }
                .onErrorResumeNext(p_2.empty())
        } ?: p_2.empty()
    }

    /**
     * take(1) reads only the current visibility; subscribeEnd sets the opposite, so each touch
     * toggles the controls.
     */
    private fun controlsAfterTap(it: MotionEvent) = getControlsVisibleState().take(1)

    /**
     * Emits true at once and false after 5 seconds. Inside the OR in subscribeEnd, the false lets
     * the controls hide unless dragging or ended.
     */
    private fun hideAfterDelay(it: Boolean) = p_2.just(true).concatWith(p_2.timer(5, TimeUnit.SECONDS).map { false })

    private fun nextInSequenceMedia(nextMediaXml: MediaConfiguration) =
        getVideoMetadata().distinctUntilChanged().map { it.nid == nextMediaXml.nid }

    /**
     * Emits whether to offer the next episode, paired with its media. Example: end credits
     * reached, no replay marked, and the next media's nid differs from the current one gives true.
     */
    fun nextInSequence(): p_2<Pair<Boolean, MediaConfiguration>> {
        val nextInSequenceMediaXml = getVideoMetadata().distinctUntilChanged().switchMap { nextMediaFor(it) }
            .onErrorResumeNext { _: Throwable -> p_2.empty<MediaConfiguration>() }
        val canShowNextInSequence = (isContentAtEndCredits().distinctUntilChanged().startWith(false))
        // Only the first loaded next media is compared with the current video's nid.
        val nextInSequenceIsCurrentVideo = nextInSequenceMediaXml.take(1).switchMap { nextInSequenceMedia(it) }

        val needToShowNextInSequence = Observables.combineLatest(
            canShowNextInSequence,
            endOfContent,
            nextInSequenceIsCurrentVideo
        )
            .map { it.first && !it.second && !it.third }
        // Emits nothing until next media has loaded, so the flag is only paired with real media.
        return Observables.combineLatest(needToShowNextInSequence, nextInSequenceMediaXml)
    }

    private fun markEndedContent() {
        endOfContent.onNext(true)
    }

    /**
     * Recommendations are wanted when content has ended and nothing follows. A null
     * nextInSequence2 maps to "" and counts as last; otherwise an empty child list from the
     * repository counts as last.
     */
    fun recommendationsNeeded(): p_2<Pair<Boolean, MediaConfiguration>> {
        val contentEnded = isEndedContentState()

        val isLastInSequence = getVideoMetadata()
            .distinctUntilChanged()
            .map { it.nextInSequence2 ?: "" }
            .switchMap { id ->
                if (id.isEmpty()) p_2.just(true)
                else opalApiRepository.getVideosByParentIds(id).map { it.data.isEmpty() }
            }

        val needToShowRecommendations = Observables.combineLatest(contentEnded, isLastInSequence)
            .map {
                it.first && it.second
            }
        return Observables.combineLatest(needToShowRecommendations, getVideoMetadata().distinctUntilChanged())
    }

    private fun isEndedContentState() =
        player.asObservable().switchMap { it.observePlayerState() }.map { it == PlayerState.EndedContent }.distinctUntilChanged()

    /**
     * Metadata failing isValidContent is dropped, so downstream streams wait for valid content.
     */
    fun getVideoMetadata(): p_2<MediaConfiguration> =
        player.asObservable().switchMap { it.observeMediaConfiguration() }.filter { it.isValidContent() }

    fun seekRewindSubject(): a_2<SeekEvent> {
        return seekRewinds
    }

    /**
     * withLatestFrom drops seek events until both getPlayerState and hasVideoDuration have
     * emitted. An event passes only in a content state that is not an ad state, with a known
     * positive duration. distinctUntilChanged drops an event equal to the one before it.
     */
    fun rewinds(): p_2<SeekEvent> {
        return seekRewinds.withLatestFrom(getPlayerState(), hasVideoDuration(), Function3<SeekEvent, PlayerState, Boolean, p_2<SeekEvent>> { sk, state, dur ->
            val isAd = PlayerStateSets.adStates.contains(state)
            val isPlaying = PlayerStateSets.contentStates.contains(state)
            if (!isAd && isPlaying && dur) p_2.just(sk) else p_2.empty()
        }).flatMap { it }.distinctUntilChanged()
    }

    /**
     * Counts only non-sponsroll ads; adVisibleAlt is the sponsroll counterpart.
     */
    fun adVisibleAndPlaying(): p_2<Boolean> {
        return p_2.combineLatest(adVisible(), player.asObservable().switchMap { it.observePlaybackInfo() }, BiFunction<Boolean, AdState, Boolean> { visible, ad ->
            visible && !ad.isSponsroll && ad.isValid()
        })
    }

    fun replaySubject(): a_2<Any> {
        return replayRequests
    }

    fun endedSubject(): a_2<Any> = tapEvents

    fun sequenceSubject(): a_2<Any> = interactions

    fun nextAvailableSubject(): a_2<Boolean> = nextAvailable

    fun playerHolder(): CurrentValue<PlayerStateStore> = player

    /**
     * The trigger value is ignored; only the toggle's current or next value matters.
     */
    private fun controlsToggleDelayed(it: Any): p_2<Boolean> {
        return controlsToggle.take(1)
    }

    /**
     * Besides play or pause, ads are disabled or enabled on the player only when the current value
     * is a BasePlayer. The controls are shown in both cases.
     */
    private fun onButtonChecked(it: Boolean) {
        if (it) {
            play()
            (player.currentValue as? BasePlayer)?.onAdsDisabled()
        } else {
            pause()
            (player.currentValue as? BasePlayer)?.onAdsEnabled()
        }

        controlsVisibleState.onNext(true)
    }

    fun controlsSubject(): a_2<Boolean> {
        return controlsToggle
    }

    private fun positionOf(d: PlaybackPosition) = d.duration

    /**
     * switchMap drops a pending wait for a toggle when a newer pause trigger arrives.
     */
    protected fun subscribeControls() {
        pauseTriggers
            .switchMap { controlsToggleDelayed(it) }
            .subscribe { onButtonChecked(it) }
            .also { bindUntilDestroyView(it) }
    }

    protected fun subscribeEnded() {
        replayRequests
            .subscribe { onEnded(it) }
            .also { bindUntilDestroyView(it) }
    }

    private fun onEnded(it: Any) {
        markEndedContent()
    }

    private fun isSeekEnd(seekBarState: SeekBarState) = seekBarState.type == SeekBarState.Type.END

    /**
     * START pauses through pauseAndSync and END seeks to the released position. Both keep the
     * controls visible so they stay up during a drag.
     */
    protected fun subscribeSeek() {
        seekBarStates
            .filter { isSeekEnd(it) }
            .subscribe {
                seekPlayerTo(it.position)
                controlsVisibleState.onNext(true)
            }
            .also { bindUntilDestroyView(it) }

        seekBarStates
            .filter { isSeekStart(it) }
            .subscribe {
                pauseAndSync()
                controlsVisibleState.onNext(true)
            }
            .also { bindUntilDestroyView(it) }
    }

    private fun isSeekStart(seekBarState: SeekBarState) = seekBarState.type == SeekBarState.Type.START

    /**
     * Remaining time of the whole ad break. Example: break 30000, already played 10000, position
     * 5000 within a 15000 ad gives 30000 - (5000 + 10000) = 15000. The position is clamped to the
     * ad length, and zero positions are filtered out.
     */
    fun adProgress(): p_2<PlaybackPosition> {
        val extrapolated = extrapolate(player.asObservable().switchMap { it.observeDuration() }.filter { it.position != 0L })
        val ads = player.asObservable().switchMap { it.observePlaybackInfo() }.filter { it.isValid() && !it.isSponsroll }
        val result = p_2.combineLatest(extrapolated, ads, BiFunction<PlaybackPosition, AdState, PlaybackPosition> { original, state ->
            PlaybackPosition(state.adBreakDuration - (original.position.coerceAtMost(state.totalDuration.toLong()) + state.adBreakPlayedDuration), state.adBreakDuration.toLong(), false)
        })
        return result
    }

    /**
     * Remaining time of the current ad only. Example: total 15000, position 5000 gives 10000, with
     * totalDuration as the duration.
     */
    fun progressWithPosition(): p_2<PlaybackPosition> {
        val extrapolated = extrapolate(player.asObservable().switchMap { it.observeDuration() }.filter { it.position != 0L })
        val ads = player.asObservable().switchMap { it.observePlaybackInfo() }.filter { it.isValid() && !it.isSponsroll }
        val result = p_2.combineLatest(extrapolated, ads, BiFunction<PlaybackPosition, AdState, PlaybackPosition> { original, state ->
            PlaybackPosition(state.totalDuration - original.position.coerceAtMost(state.totalDuration.toLong()), state.totalDuration.toLong(), false)
        })
        return result
    }

    /**
     * True unless the controls are visible and the player is in an ad state.
     */
    fun controlsHidden(): p_2<Boolean> {
        return BooleanObservables.not(BooleanObservables.and(getControlsVisibleState(), adVisible()))
    }

    /**
     * True when playback has started and the position stream reports a duration above zero.
     */
    fun hasVideoDuration(): p_2<Boolean> {
        return BooleanObservables.and(
            getPlayerState().map {
                PlayerStateSets.startedStates.contains(it)
            }.distinctUntilChanged(),
            duration().map { it > 0 }
        )
    }

    /**
     * Positions the midroll markers as fractions of the content length. Example: duration 600000
     * with breaks at 150000 and 300000 gives [0.25, 0.5]. Outside content states, or with zero
     * duration or no breaks, it gives an empty array.
     */
    fun adBreakRatios(): p_2<DoubleArray> {
        val emptyArray = doubleArrayOf()
        return p_2.combineLatest(
            getPlayerState(),
            duration(),
            player.asObservable().switchMap { it.observeBreaks() },
            Function3<PlayerState, Long, List<AdBreak>, DoubleArray> { state, dur, breaks ->
                if (canShowMidrolls(state, dur, breaks)) {
                    DoubleArray(breaks.size) {
                        breaks[it].startTimeMs.toDouble() / dur.toDouble()
                    }
                } else emptyArray
            })
    }

    private fun canShowMidrolls(state: PlayerState, duration: Long, midrollTimings: List<AdBreak>) =
        PlayerStateSets.contentStates.contains(state) && duration > 0 && midrollTimings.isNotEmpty()

    /**
     * Taken from the duration field of observePosition samples, with repeats suppressed.
     */
    private fun duration(): p_2<Long> {
        return progress().map { positionOf(it) }.distinctUntilChanged()
    }

    /**
     * Reached from tapEvents. Calls release on the current player, then shows the controls.
     */
    open fun pauseAndShowControls() {
        player.currentValue.release()
        controlsVisibleState.onNext(true)
    }

    protected open fun pauseAndSync() {
        player.currentValue.pause()
    }

    /**
     * subscribeSeek sets visibility to true again after this, which is harmless because repeats
     * are filtered.
     */
    protected open fun seekPlayerTo(position: Long) {
        player.currentValue.seekTo(position)
        controlsVisibleState.onNext(true)
    }

    private fun adBreaksFlow(it: PlayerStateStore) = it.observePosition()

    private fun progress(): p_2<PlaybackPosition> {
        val observable = player.asObservable().switchMap { adBreaksFlow(it) }
        return observable
    }

    protected fun subscribePause() {
        tapEvents
            .subscribe { pauseAndShowControls() }
            .also { bindUntilDestroyView(it) }
    }

    fun progressText(): p_2<String> {
        return extrapolate(progress()).map { formatPosition(it) }
    }

    private fun progressAfterSeek(it: PlayerState): p_2<Pair<PlaybackPosition, Boolean>> {
        return progressAndAnimate(progress())
    }

    protected open fun getPlayerState(): p_2<PlayerState> {
        val observable = player.asObservable().switchMap { playerStateOf(it) }
        return observable
    }

    private fun playerStateOf(it: PlayerStateStore) = it.observePlayerState()

    /**
     * Three subscriptions: show on end, toggle on touch, and auto-hide. The hide fires once each
     * time dragging, ended and the 5-second window all become false; distinctUntilChanged plus
     * filter keep it from repeating.
     */
    protected fun subscribeEnd() {
        // reveal controls when the content ends
        isEndedState().filter { it }.subscribe { showControlsOnEnd(it) }.also { bindUntilDestroyView(it) }
        // hide/reveal controls on touch
        touchEvents.switchMap { controlsAfterTap(it) }.subscribe { setControlsVisible(!it) }.also { bindUntilDestroyView(it) }
        // hide visible controls after a delay unless seeking or ended
        BooleanObservables.not(
            BooleanObservables.or(
                seekBarDrags(),
                isEndedState(),
                controlsVisibleState.filter { isVisibleTrue(it) }.switchMap { hideAfterDelay(it) })
        )
            .distinctUntilChanged()
            .filter { it }
            .subscribe { hideControlsOnEnd(it) }
            .also { bindUntilDestroyView(it) }
    }

    protected open fun pause() {
        player.currentValue.pause()
    }

    protected open fun play() {
        player.currentValue.play()
    }

    protected open fun isContentAtEndCredits(): p_2<Boolean> {
        return player.asObservable().switchMap { it.getIsContentAtEndCredits() }
    }

    /**
     * Emits nothing while dragging. After a drag ends it waits for the first playing-only state,
     * then skips the first progress pair, which can still hold the pre-seek position.
     */
    val seekDragProgress: p_2<Pair<PlaybackPosition, Boolean>>
        get() = seekBarDrags()
            .switchMap {
                if (it) p_2.empty() else
                    getPlayerState()
                    .filter { PlayerStateSets.playingOnlyStates.contains(it) }
                    .take(1)
                    .switchMap { progressAfterSeek(it) }
                    .skip(1)
            }

    /**
     * The start time is captured per call. In playing mode the position advances by wall-clock
     * elapsed time every 50 ms and is clamped to duration. Example: 10000 of 60000 becomes about
     * 10050 after the first tick, and the stream stops once it reaches 60000.
     */
    private fun animateProgress(pa: Pair<PlaybackPosition, Boolean>): p_2<PlaybackPosition> {
        val now = System.currentTimeMillis()
        return if (pa.second) {
            p_2.just(pa.first).concatWith(
                p_2.interval(50, TimeUnit.MILLISECONDS)
                    .map { System.currentTimeMillis() - now }
                    .map {
                        PlaybackPosition(
                            pa.first.position.plus(it.toInt()).coerceAtMost(pa.first.duration),
                            pa.first.duration, pa.first.isLive
                        )
                    }
                    .takeUntil { it.position == it.duration }
            )
        } else {
            p_2.just(pa.first)
        }
    }

    fun isTryingToPlay(): p_2<Boolean> {
        return getPlayerState().map { PlayerStateSets.bufferingOrPlayingStates.contains(it) }
    }

    /**
     * switchMap restarts the animation from each fresh position sample, so drift is corrected
     * whenever the player reports.
     */
    private fun extrapolate(progress: p_2<PlaybackPosition>): p_2<PlaybackPosition> = progressAndAnimate(progress).switchMap {
        animateProgress(it)
    }

    /**
     * Pairs each position with whether to animate: only in a playing-only state with a nonzero
     * duration.
     */
    private fun progressAndAnimate(progress: p_2<PlaybackPosition>): p_2<Pair<PlaybackPosition, Boolean>> =
        getPlayerState()
            .map {
                PlayerStateSets.playingOnlyStates.contains(it)
            }
            .distinctUntilChanged()
            .switchMap { playing ->
                val withState = progress
                withState.map { Pair(it, hasMax(it.duration) && playing) }
            }

    /**
     * Emits only after both isLive and seekBarStates have emitted.
     */
    fun positionLabel(): p_2<String> {
        return p_2.combineLatest(isLive(), seekBarStates, BiFunction<Boolean, SeekBarState, String> { live, position ->
            if (live) {
                // When live, the label shows the offset from where the drag started. Otherwise
                // it shows the absolute position.
                formatTime(position.position - position.start)
            } else {
                formatMillis(position.position)
            }
        })
    }

    fun isLive(): p_2<Boolean> = progress().map { it.isLive }.distinctUntilChanged()

    /**
     * Only live samples pass; for them, true means the position has caught up with duration.
     */
    fun isAtEnd(): p_2<Boolean> {
        return progress().filter { it.isLive }.map { it.position == it.duration }
    }

    fun remainingText(): p_2<String> = progress().map {
        formatRemaining(it)
    }

    fun pauseTriggerSubject(): a_2<Any> = pauseTriggers

    open fun stop() {
        player.currentValue.stopPlayback()
    }

    private fun isVisibleTrue(it: Boolean) = it

    private fun showControlsOnEnd(endedContent: Boolean) {
        setControlsVisible(true)
    }

    private fun hideControlsOnEnd(b1: Boolean) {
        setControlsVisible(false)
    }

    private fun adVisible(): p_2<Boolean> {
        return player.asObservable().switchMap { it.observePlayerState() }.map { isPlaybackState(it) }
    }

    private fun isPlaybackState(state: PlayerState) = PlayerStateSets.adStates.contains(state)

    fun touchSubject(): b_2<MotionEvent> {
        return touchEvents
    }

    fun seekBarSubject(): a_2<SeekBarState> {
        return seekBarStates
    }

    private fun isSeekType(type: SeekBarState.Type) = type == SeekBarState.Type.START || type == SeekBarState.Type.END

    private fun isType(type: SeekBarState.Type) = type == SeekBarState.Type.START

    private fun seekType(s: SeekBarState) = s.type

    /**
     * Seeded with END so the first value is false (not dragging). START maps to true, END to
     * false, and other types are dropped.
     */
    fun seekBarDrags(): p_2<Boolean> = p_2.just(SeekBarState.Type.END).concatWith(seekBarStates.map { seekType(it) })
        .filter { isSeekType(it) }
        .map { isType(it) }

    // release the player once the content has ended
    protected open fun subscribeSeekBar() {
        // Releases the player when playback reaches the ended state without a replay request
        // marking endOfContent, and only if the current value is a BasePlayer.
        Observables.combineLatest(isEndedState(), endOfContent).filter { !it.second && it.first }.subscribe {
            if (isVideoPlayerShown()) {
                player.currentValue.release()
            }
        }
            .also { bindUntilDestroyView(it) }
    }

    fun adVisibleAlt(): p_2<Boolean> {
        return p_2.combineLatest(adVisible(), player.asObservable().switchMap { it.observePlaybackInfo() }, BiFunction<Boolean, AdState, Boolean> { visible, ad ->
            visible && ad.isSponsroll && ad.isValid()
        })
    }

    private fun isVideoPlayerShown() = player.currentValue is BasePlayer

    fun programNameStream(): p_2<String> {
        return getVideoMetadata().distinctUntilChanged().map { it.title }
    }

    fun isLoadingState(): p_2<Boolean> = getPlayerState().map { PlayerStateSets.bufferingStates.contains(it) }

    /**
     * Unlike seekPlayerTo, this does not change control visibility.
     */
    fun seekTo(seek: Long) {
        player.currentValue.seekTo(seek)
    }

    fun isVideoAndAdLoaded(): p_2<Boolean> = BooleanObservables.and(isPlayerStateVideoLoaded(), vpaidAd())

    fun isPlayerStateVideoLoaded(): p_2<Boolean> =
        getPlayerState().map { PlayerStateSets.startedStates.contains(it) }

    /**
     * True only for playing, paused or ended content that has a positive duration.
     */
    fun isPlayableState(): p_2<Boolean> {
        val playingStates = EnumSet.of(
            PlayerState.PlayingContent,
            PlayerState.PausedContent,
            PlayerState.EndedContent
        )
        return p_2.combineLatest(getPlayerState(), duration(), BiFunction<PlayerState, Long, Boolean> { state, dur ->
            playingStates.contains(state) && dur > 0
        }).distinctUntilChanged()
    }

    private fun hasMax(max: Long) = max != 0L

    /**
     * Integer division truncates, so 1999 ms is 1 second.
     */
    private val Long.secsLong: Long
        get() = this / 1000

    /**
     * Example: -65000 gives "-" + "00:01:05".
     */
    private fun formatTime(time: Long): String {
        // A time of day can't be negative: the sign is put before the formatted length.
        if (time < 0) return "-" + formatTime(-time)
        // The length is formatted as if it were a time of day on today's date.
        val dt = DateTime.now().withMillisOfDay(time.toInt())
        val fmt = DateTimeFormat.forPattern("HH:mm:ss")
        return fmt.print(dt)
    }

    private fun formatPosition(progress: PlaybackPosition) =
        if (progress.isLive)
            /**
             * Live streams show the duration as a negative offset.
             */
            formatTime(progress.duration.unaryMinus())
        else
            formatMillis(progress.position)

    /**
     * Example: duration 90000 at position 30000 gives "-1:00"; at the end it gives "0:00" with no
     * sign; live gives formatTime(0).
     */
    private fun formatRemaining(progress: PlaybackPosition): String {
        val elapsed = formatMillis(progress.duration - progress.position)
        return when {
            progress.isLive -> formatTime(0)
            (progress.duration - progress.position) == 0L -> elapsed
            else -> "-$elapsed"
        }
    }

    /**
     * Example: 3725000 ms gives secs 3725, mins 2, hours 1, so "1:02:05"; 65000 gives "1:05",
     * without a leading hour.
     */
    private fun formatMillis(time: Long): String {
        val secs = time.secsLong
        val mins = secs / 60 % 60
        val hours = secs / 60 / 60
        val timeString = String.format(if (hours > 0) "%02d:%02d" else "%d:%02d", mins, secs % 60)
        return if (hours > 0) "$hours:$timeString" else timeString
    }

}
