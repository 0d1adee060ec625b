/*
 * Carries the nullable error type, publishable key and payment intent secret for a strong customer
 * authentication step; Serializable lets it travel whole through Java serialization.
 */
package fi.pridarel.core.dealer2.data

import androidx.annotation.Keep

import java.io.Serializable

@Keep
data class ScaData(
    val type: DealerErrorType?,
    val publishableKey: String?,
    val paymentIntentSecret: String?
) : Serializable
