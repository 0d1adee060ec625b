/*
 * Pairs a possibly missing paywall product with an authenticated flag, false by default.
 */
package fi.pridarel.core.dealer.data

import androidx.annotation.Keep

@Keep
data class PaywallProductWrapper(
    val product: PaywallProduct?,
    val authenticated: Boolean = false
)
