/*
 * Models what the subscriptions screen can show: a list of titled subscriptions with optional end
 * dates, an empty result, or unavailability.
 */
package fi.pridarel.ruutu2.views.subscriptions

sealed class SubscriptionsPageState {
    data class SubscriptionsPageData(val subscriptionsList: List<ValidSubscription>) : SubscriptionsPageState()
    object EmptyState : SubscriptionsPageState()
    object UnavailableState : SubscriptionsPageState()

    data class ValidSubscription(
        val title: String, val subscribedUntil: String?
    )
}
