/*
 * Immutable paywall toggle values: display price and suffix, raw integer price, variant, bullet
 * texts and nested checkout data.
 */
package fi.pridarel.core.dealer2.data

import androidx.annotation.Keep

@Keep
data class CapiPaywallToggle(
    val initialState: Int,
    val price: String,
    val price_suffix: String,
    val price_raw: Int,
    val variant: String,
    val bullets: List<String>,
    val checkout_data: CapiPaywallCheckoutData,
)
