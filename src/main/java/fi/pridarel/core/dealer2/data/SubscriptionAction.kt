/*
 * Enumerates follow-ups a subscription may require: SCA, a pending setup intent or a payment
 * problem, each read by Gson from a snake_case string.
 */
package fi.pridarel.core.dealer2.data

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName as JsonName

@Keep
enum class SubscriptionAction {
    @JsonName("sca_required")
    SCA_REQUIRED,

    @JsonName("pending_setup_intent")
    PENDING_SETUP_INTENT,

    @JsonName("payment_problem")
    PAYMENT_PROBLEM,
}
