/*
 * Wraps a list of checkouts with a success flag and optional errors and reason.
 */
package fi.pridarel.core.dealer2.data

import androidx.annotation.Keep

@Keep
data class PaywallsResponse(
    val success: Boolean,
    val checkouts: List<Checkout>,
    val errors: List<Error>?,
    val reason: Reason?
)
