/*
 * Gates a flow on a subscriber count. The SharingStarted strategy turns count changes into
 * commands, and the source flow is collected only while the latest command is START. launchIn
 * starts that collection in a scope with a given collector.
 */
package fi.pridarel.browsing.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.launch

fun <T> Flow<T>.flowWhileShared(
    subscriptionCount: StateFlow<Int>,
    started: SharingStarted
): Flow<T> =
    started.command(subscriptionCount)
        .distinctUntilChanged()
        .flatMapLatest {
            // flatMapLatest cancels the current collection when a new command arrives, so a STOP
            // ends collection of the source.
            when (it) {
                SharingCommand.START -> this
                SharingCommand.STOP, SharingCommand.STOP_AND_RESET_REPLAY_CACHE -> emptyFlow()
            }
        }

fun <T> Flow<T>.launchIn(scope: CoroutineScope, collector: FlowCollector<T>) =
    scope.launch { collect(collector) }
