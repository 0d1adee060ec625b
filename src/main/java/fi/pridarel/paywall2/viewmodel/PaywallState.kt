/*
 * Sealed set of states the paywall can show: instruction lines for a product, a subscription offer
 * built from successful paywall responses, or a confirmation listing subscriptions, so a when over
 * it can be exhaustive.
 */
package fi.pridarel.paywall2.viewmodel

import fi.pridarel.core.dealer2.data.CapiPaywallResponse
import fi.pridarel.core.dealer2.data.Subscription

sealed class PaywallState {
    data class Instructions(
        val line1: String?,
        val line2: String?,
        val productId: String,
        val iconUrl: String = "",
        val header: String = ""
    ) : PaywallState()

    data class SubscriptionRequired(
        val response: List<CapiPaywallResponse.Success>,
        val productId: String
    ) : PaywallState()

    data class OrderConfirmed(val subscriptions: List<Subscription>) : PaywallState()
}
