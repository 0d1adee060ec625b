/*
 * Flow collector that logs an info message for every Unit emitted to it.
 */
package fi.pridarel.ruutu2.views.browsing

import kotlinx.coroutines.flow.FlowCollector
import logging.Log2 as Log

internal object RefreshSuccessCollector : FlowCollector<Unit> {

    override suspend fun emit(value: Unit) {
        Log.info("Refreshed favorites.")
    }
}
