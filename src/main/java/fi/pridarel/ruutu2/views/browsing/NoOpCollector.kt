/*
 * Discards each emitted Unit, so collecting with it only runs the upstream flow.
 */
package fi.pridarel.ruutu2.views.browsing

import kotlinx.coroutines.flow.FlowCollector

internal object NoOpCollector : FlowCollector<Unit> {

    override suspend fun emit(
        value: Unit
    ) {
        // intentionally empty, no operation
    }
}
