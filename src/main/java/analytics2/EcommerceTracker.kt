/*
 * Turns checkout callbacks and paywall display into ecommerce analytics events. Purchase and
 * add-to-cart both build their items through getCheckoutItems and toItemBundle, numbering them
 * from 1 with quantity 1. A paywall view reports every offered package without filtering. SCA
 * status updates go out as plain paywall-category events.
 */
package analytics2

import android.os.Bundle
import app.analytics.Analytics
import app.analytics.AnalyticsEvent
import app.checkout.CheckoutListener
import app.checkout.CheckoutStatus
import deserializers.centsToEuros
import fi.pridarel.core.dealer2.data.CapiPaywallResponse

class EcommerceTracker : CheckoutListener {
    override fun onPaymentSuccess(
        transactionId: String,
        data: CapiPaywallResponse.Success,
        additions: List<String>,
    ) {
        val checkoutItems = getCheckoutItems(data, additions)
        // toItemBundle creates a new bundle for each item, so apply changes it in place. The index
        // starts at 1: the main package is 1 and the first selected toggle is 2.
        val bundle = checkoutItems.map { it.toItemBundle() }
            .mapIndexed { index, item ->
                item.apply {
                    putLong("index", index + 1L)
                    putLong("quantity", 1L)
                }
            }

        val params = Bundle().apply {
            putParcelableArrayList("items", ArrayList(bundle))
            putString("transaction_id", transactionId)
            // The total is summed in cents over the selected items only and converted once, not
            // per item.
            putDouble("value", centsToEuros(checkoutItems.sumOf { it.price_raw }))
            putString("currency", "EUR")
            putString("coupon", "")
        }

        Analytics.logRawEvent("purchase", params)
    }

    /**
     * Reports the same selected items as a purchase does, but without a transaction id, value or
     * currency.
     */
    override fun onCapiSuccess(data: CapiPaywallResponse.Success, additions: List<String>) {
        val bundle = getCheckoutItems(data, additions)
            .map { it.toItemBundle() }
            .mapIndexed { index, item ->
                item.apply {
                    putLong("index", index + 1L)
                    putLong("quantity", 1L)
                }
            }

        val params = Bundle().apply {
            putParcelableArrayList("items", ArrayList(bundle))
        }

        Analytics.logRawEvent("add_to_cart", params)
    }

    /**
     * Status changes and resets share the category and the lowercase enum-name label and differ
     * only in action, so the two can be told apart.
     */
    override fun onStatusChanged(action: CheckoutStatus) {
        Analytics.logEvent(
            action = "SCA paymentIntent",
            label = action.name.lowercase(),
            category = "paywall",
        )
    }

    override fun onStatusReset(action: CheckoutStatus) {
        Analytics.logEvent(
            action = "SCA setupIntent",
            label = action.name.lowercase(),
            category = "paywall",
        )
    }

    /**
     * Unlike the checkout events, this lists the main package and all toggles regardless of
     * selection, and feature-type packages get an affiliation string.
     */
    fun trackPaywallView(data: CapiPaywallResponse.Success) {
        val packages = listOf(
            data.checkout_data,
        ) + (data.toggles?.map { it.checkout_data } ?: emptyList())

        val item = packages
            .mapIndexed { index, item ->
                item.toItemBundle().apply {
                    putLong("index", index + 1L)
                    if (item.type == "feature") {
                        putString("affiliation", "noads toggle off")
                    }
                }
            }

        val params = Bundle().apply {
            putParcelableArrayList("items", ArrayList(item))
            putString("item_list", "Paywall")
        }

        // The same params bundle is logged twice, under two different event names.
        Analytics.logRawEvent("view_item_list", params)
        Analytics.logRawEvent("view_item", params)
    }

    fun trackManageSubscription() {
        Analytics.logEventWithPayload(AnalyticsEvent.MANAGE_SUBSCRIPTION_PROMPT)
    }
}
