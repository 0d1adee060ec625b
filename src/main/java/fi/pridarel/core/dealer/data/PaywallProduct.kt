/*
 * Holds one paywall product with its prices, texts, state flags and buttons, and can flatten it
 * into a map for e-commerce tracking.
 */
package fi.pridarel.core.dealer.data

import androidx.annotation.Keep
import app.dealer.toEuros

@Keep
data class PaywallProduct(
    val conditions: String,
    val description: String,
    val title: String,
    val logo: String,
    val name: String,
    val basePrice: Int,
    val basePriceText: String,
    val trialPrice: Int,
    val trialAvailable: Boolean,
    val priceText: String,
    val promotionText: String,
    val id: String,
    val planId: String,
    val note: String,
    val active: Boolean,
    val disabled: Boolean,
    val address_required: Boolean,
    val titlePaywall: String,
    val titleProduct: String,
    val conditionsSmall: String,
    val type: String,
    val weight: Int,
    val buttons: List<PaywallButton>
) {
    /**
     * Price comes from trialPrice through toEuros, not basePrice; variant is TRIAL-RECURRING when
     * trialAvailable, else PAID-RECURRING; brand and quantity are fixed.
     */
    fun toEcommerceTrackingMap() = mapOf(
        "name" to name,
        "id" to id,
        "price" to trialPrice.toEuros(),
        "category" to type,
        "variant" to if (trialAvailable) "TRIAL-RECURRING" else "PAID-RECURRING",
        "brand" to "Ruutu",
        "quantity" to 1
    )
}
