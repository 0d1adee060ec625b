/*
 * Extends the playback controls presenter with player streams for control visibility, auto-hide,
 * the paywall, notifications and displayable errors, all read from the player in playerHolder().
 * Streams that depend on the player use switchMap, so they follow whichever player is current and
 * drop the previous one's stream. subscribeAll adds two subscriptions bound to the view's
 * lifetime. One shows the controls a second after a cast player becomes current. The other sets
 * and clears errorVisibleSubject from errors and player states.
 */
package fi.pridarel.ruutu2.views.player.controls

import fk.BaseAnalyticsTracker
import app.backend.StreamException
import fi.pridarel.core.opal.api.OpalApiRepository
import fi.pridarel.googlecast.casting.CastPlayer
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject as b_2
import java.util.concurrent.TimeUnit
import app.content.model.MediaRepository
import app.player2.BasePlayer
import player.PlayerState
import player.PlayerStateSets
import player.PlayerStateStore
import app.player.PlaybackControlsPresenter
import reactive.CurrentValue
import reactive.BooleanObservables as Observables

open class PlayerControlsWidget(
    player: CurrentValue<PlayerStateStore>,
    pridarelEnv: BaseAnalyticsTracker,
    opalApiRepository: OpalApiRepository,
    mccRepository: MediaRepository
) : PlaybackControlsPresenter(
    player,
    pridarelEnv,
    opalApiRepository,
    mccRepository
) {

    /**
     * Each emission counts as user activity and restarts the two-second auto-hide countdown in
     * autoHide.
     */
    val hideTrigger: b_2<Any> = b_2.create()
    /**
     * Starts false; becomes true when a reportable error arrives and false when the player reaches
     * a playing-only state.
     */
    val errorVisibleSubject: CurrentValue<Boolean> = CurrentValue.of(false)

    private val controlsVisible2: Observable<Boolean>
        get() = nextAvailableSubject()

    val notifications: Observable<String>
        get() = playerHolder().asObservable().switchMap { p ->
            p.getNotifications()
        }

    /**
     * Errors of the current player; after a player change only the new player's errors come
     * through.
     */
    private val playerErrors: Observable<StreamException>
        get() = playerHolder().asObservable().switchMap { p ->
            p.observeTracks()
        }

    /**
     * False while the player is in any ad state, so the controls stay off during ads;
     * distinctUntilChanged drops repeats.
     */
    private val allowedControlStates: Observable<Boolean>
        get() = getPlayerState().map { playerState -> !PlayerStateSets.adStates.contains(playerState) }
            .distinctUntilChanged()

    val controlsVisible: Observable<Boolean>
        get() = Observables.and(
            getControlsVisibleState(),
            hasVideoDuration(),
            allowedControlStates
        )
            .distinctUntilChanged()

    /**
     * Only errors whose isReportable is set reach the error display.
     */
    val errorsToDisplay: Observable<StreamException>
        get() = playerErrors.filter { shouldDisplay(it) }

    /**
     * The hide-trigger stream starts as true, turns false at once on every trigger, and turns true
     * again two seconds after the last one. For example, triggers at 0 s and 1.5 s give false,
     * false, then true at 3.5 s. The final filter lets only true values through, so subscribers
     * see only moments to hide.
     */
    val autoHide: Observable<Boolean>
        get() = Observables.and(
            Observables.not(getControlsVisibleState()),
            controlsVisible2,
            // false on every hide trigger, true once it has been quiet for two seconds
            hideTrigger
                .map { alwaysFalse(it) }
                .mergeWith(hideTrigger.debounce(2, TimeUnit.SECONDS).map { alwaysTrue(it) })
                .startWith(true)
        )
            .filter { hidden -> hidden }

    /**
     * The paywall shows in the player while the stream refuses the user (no rights to it). Nothing
     * before the first error: a hide queued in the same frame as the show would end it hidden.
     */
    fun getPaywallVisible(): Observable<Boolean> = playerErrors.map { it.isForbidden }

    /** Seeks from the current position by offsetMs (negative: back). */
    fun seekBy(offsetMs: Long) {
        // take(1) reads the position once and then completes. For example, a position of 30000
        // with offsetMs -10000 seeks to 20000.
        bindUntilDestroyView(playerHolder().currentValue.observeCurrentPosition().take(1).subscribe { seekTo(it.position + offsetMs) })
    }

    private fun shouldDisplay(it: StreamException): Boolean {
        return it.isReportable
    }


    /**
     * The parent's subscriptions are set up first. The two added here are bound to the view and
     * end with it.
     */
    override fun subscribeAll() {
        super.subscribeAll()
        subscribeCastHide()
        subscribeErrorVisibility()
    }

    private fun subscribeErrorVisibility() {
        bindUntilDestroyView(
            errorsToDisplay.subscribe { error ->
                onErrorsShown(error)
            }
        )
        // Any state in PlayerStateSets.playingOnlyStates clears the error flag, whatever error was
        // shown before.
        bindUntilDestroyView(
            getPlayerState()
                .filter { playerState ->
                    isErrorState(
                        playerState
                    )
                }
                .subscribe { state ->
                    onErrorsCleared(
                        state
                    )
                }
        )
    }

    private fun onErrorsShown(error: StreamException) {
        errorVisibleSubject.value = true
    }

    private fun isErrorState(it: PlayerState): Boolean {
        return PlayerStateSets.playingOnlyStates.contains(it)
    }

    private fun onErrorsCleared(state: PlayerState) {
        errorVisibleSubject.value = false
    }

    /**
     * switchMap drops a pending timer when the player changes, so only the current player can fire
     * the tick.
     */
    private fun subscribeCastHide() {
        bindUntilDestroyView(
            playerHolder().asObservable()
                .switchMap { p ->
                    castHideTimer(
                        p
                    )
                }
                .subscribe { tick -> onCastHideTick(tick) })
    }

    private fun castHideTimer(it: PlayerStateStore): Observable<Long> {
        // A cast player gets a single tick after one second; any other player gets a stream that
        // completes with no tick.
        return if (it is CastPlayer) Observable.timer(1, TimeUnit.SECONDS) else Observable.empty()
    }

    private fun onCastHideTick(tick: Long?) {
        showControlsNow()
    }


    override fun pauseAndSync() {
        // Pausing is passed on only when the held value is a BasePlayer; for any other player the
        // call does nothing. The cast to Any allows the type check to compile.
        if (playerHolder() as Any is BasePlayer) {
            super.pauseAndSync()
        }
    }


    private fun alwaysFalse(it: Any?): Boolean {
        return false
    }

    private fun alwaysTrue(it: Any?): Boolean {
        return true
    }
}
