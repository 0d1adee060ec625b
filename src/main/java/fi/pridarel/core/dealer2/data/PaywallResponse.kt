/*
 * Models one paywall reply, which carries checkout data alongside nullable error details and a
 * resubmit action.
 */
package fi.pridarel.core.dealer2.data

import androidx.annotation.Keep
import com.google.gson.Gson

@Keep
data class PaywallResponse(
    val success: Boolean,
    val status: String,
    val csrf: String?,
    val subscriptionId: String?,
    val actions: List<Action>,
    val plans: List<Plan>,
    val message: String?,
    val errorType: DealerErrorType?,
    val errors: List<Error>?,
    val reason: Reason?,
    val action: ResubmitCardAction?
) {
    companion object {

        /**
         * Gson fills fields reflectively, so non-null properties like actions stay null when the
         * JSON omits them.
         */
        fun parse(json: String, gson: Gson): PaywallResponse = gson.fromJson(json, PaywallResponse::class.java)

    }
}
