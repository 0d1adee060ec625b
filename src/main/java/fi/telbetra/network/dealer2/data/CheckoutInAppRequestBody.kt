/*
 * Request body for an in-app checkout, pairing the CSRF token with a transaction id and provider.
 */
package fi.telbetra.network.dealer2.data

class CheckoutInAppRequestBody(
    val csrf: String,
    val transactionId: String,
    val provider: String
)
