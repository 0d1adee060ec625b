/*
 * Checkout request payload where only csrf must be given; additions, deletions, email and payment
 * method id default to null.
 */
package fi.pridarel.core.dealer2.data

import androidx.annotation.Keep

@Keep
data class CheckoutRequestBody(
    val csrf: String,
    val additions: List<String>? = null,
    val deletions: List<String>? = null,

    val stripeEmail: String? = null,
    val paymentMethodId: String? = null,
)
