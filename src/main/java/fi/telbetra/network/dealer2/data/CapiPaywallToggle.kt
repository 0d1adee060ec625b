/*
 * Describes one add-on toggle with its initial state, price, bullets and own checkout data.
 */
package fi.telbetra.network.dealer2.data

class CapiPaywallToggle(
    val initialState: Int,
    val price: String,
    val price_suffix: String,
    val variant: String,
    val bullets: List<String>,
    val checkout_data: CapiPaywallCheckoutData
) {
}
