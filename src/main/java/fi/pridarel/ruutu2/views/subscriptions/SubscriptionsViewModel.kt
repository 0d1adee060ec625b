/*
 * Turns the checkout repository's dealer status into page states for the subscriptions screen. The
 * fetch result is mapped to one state, with one entry per subscription item carrying its latest
 * end date as a dd.MM.yyyy string in the Finnish zone. Any error is logged and shown as
 * unavailable.
 */
package fi.pridarel.ruutu2.views.subscriptions

import androidx.lifecycle.ViewModel
import app.checkout.CheckoutRepository
import app.time.TimeUtils as DateFormats
import fi.pridarel.core.dealer2.data.DealerStatusResponse
import fi.pridarel.core.dealer2.data.Subscription
import io.reactivex.Observable
import logging.Log2 as Log
import java.util.concurrent.TimeUnit
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

class SubscriptionsViewModel(private val dealerRepository: CheckoutRepository) : ViewModel() {

    /**
     * Each call invokes fetchDealerStatus again. An error anywhere upstream, including during
     * mapping, is replaced by UnavailableState, and the stream then completes.
     */
    fun observeSubscriptions(): Observable<SubscriptionsPageState> {
        return dealerRepository.fetchDealerStatus()
            .toObservable()
            .map {
                mapStatus(it)
            }
            .onErrorReturn {
                mapError(it)
            }
    }

    private fun mapStatus(status: DealerStatusResponse): SubscriptionsPageState {
        if (status !is DealerStatusResponse.Success) {
            return SubscriptionsPageState.UnavailableState
        }
        val subscription = status.subscription
        // A successful response with no subscription or with an empty item list gives the empty
        // state, not unavailable.
        return if (subscription != null && subscription.items.isNotEmpty()) {
            SubscriptionsPageState.SubscriptionsPageData(subscription.toPageItems())
        } else {
            SubscriptionsPageState.EmptyState
        }
    }

    private fun mapError(it: Throwable): SubscriptionsPageState {
        Log.e(it, "Error on getting subscriptions")
        return SubscriptionsPageState.UnavailableState
    }

    /**
     * End dates are epoch seconds. Entries at zero or below are dropped and the largest remaining
     * one is used. For example, 0, 1700000000 and 1710000000 give 1710000000000 milliseconds. If
     * no end date is positive, subscribedUntil is null.
     */
    private fun Subscription.toPageItems(): List<SubscriptionsPageState.ValidSubscription> = items.map { item ->
        val nextExpiration = item.schedule.filter { it.endDate > 0 }
            .maxOfOrNull { TimeUnit.SECONDS.toMillis(it.endDate.toLong()) }
            ?.let { DateTime(it) }
        SubscriptionsPageState.ValidSubscription(
            title = item.name, subscribedUntil = nextExpiration?.let { formatSubscribedUntil(it) }
        )
    }

    private fun formatSubscribedUntil(subscribedUntil: DateTime): String =
        DateTimeFormat.forPattern("dd.MM.yyyy")
            .withZone(DateFormats.finnishTimeZone)
            .print(subscribedUntil)
}
