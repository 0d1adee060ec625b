/*
 * Picks the paywall packages the user selected and turns each one into an analytics item bundle
 * with a converted price and a fixed brand and currency.
 */
package analytics2

import android.os.Bundle
import deserializers.centsToEuros
import fi.pridarel.core.dealer2.data.CapiPaywallCheckoutData
import fi.pridarel.core.dealer2.data.CapiPaywallResponse

/**
 * Keeps the main package and each toggle only when its planId is in items, with the main package
 * first. For example, items [B] with main package A and toggles B and C gives [B]. Empty items
 * gives an empty list.
 */
fun getCheckoutItems(
    success: CapiPaywallResponse.Success,
    items: List<String>,
): List<CapiPaywallCheckoutData> {
    return with(success) {
        val mainPackage = checkout_data.takeIfContainItem(items)
        val toggles = toggles
            ?.filter { items.contains(it.checkout_data.planId) }
            ?.map { it.checkout_data }
            ?: emptyList()
        listOf(mainPackage) + toggles
    }.filterNotNull()
}

fun CapiPaywallCheckoutData.toItemBundle(): Bundle = Bundle().apply {
    putString("item_id", productId)
    putString("item_name", name)
    putString("item_category", type)
    putString("item_variant", variant)
    putString("item_brand", "Streamora")
    putDouble("price", centsToEuros(price_raw))
    putString("currency", "EUR")
}

private fun CapiPaywallCheckoutData.takeIfContainItem(items: List<String>): CapiPaywallCheckoutData? =
    takeIf { items.contains(it.planId) }
