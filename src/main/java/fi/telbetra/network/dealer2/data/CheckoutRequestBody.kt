/*
 * Request body for a checkout call, where only csrf is required. The addition and deletion lists,
 * stripeEmail and paymentMethodId default to null.
 */
package fi.telbetra.network.dealer2.data

class CheckoutRequestBody(
     val csrf: String,
     val additions: List<String>? = null,
     val deletions: List<String>? = null,
     val stripeEmail: String? = null,
     val paymentMethodId: String? = null
)
