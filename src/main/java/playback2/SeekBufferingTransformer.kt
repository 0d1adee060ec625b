/*
 * Emits Unit when the player stays buffering for a set time after the latest seek or state change;
 * each new seek or state cancels the count.
 */
package playback2

import io.reactivex.Observable
import player.PlayerState
import java.util.concurrent.TimeUnit

class SeekBufferingTransformer {
    private val bufferingTimeoutSeconds = 15L

    fun throttleSeeks(
        seekEvents: Observable<Unit>,
        playerState: Observable<PlayerState>
    ): Observable<Unit> {
        // startWith lets the watch run before any seek happens.
        return seekEvents
            .startWith(Unit)
            .switchMap { playerState }
            .switchMap { state ->
                when (state) {
                    // Emits 1 at once and 15 after 14 seconds. Any other state switches to 0,
                    // which never matches.
                    PlayerState.BufferingContent -> Observable.intervalRange(
                        1,
                        bufferingTimeoutSeconds,
                        0,
                        1,
                        TimeUnit.SECONDS
                    )

                    else -> Observable.just(0L)
                }
            }.switchMap { seekValue ->
                if (seekValue == bufferingTimeoutSeconds) {
                    Observable.just(Unit)
                } else Observable.never()
            }
    }
}
