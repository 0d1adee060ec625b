/*
 * Holds a checkout reply decoded from JSON, with its keys, saved cards, subscription and SCA data.
 */
package fi.pridarel.core.dealer2.data

import com.google.gson.Gson

data class CheckoutResponse(
    val code: Int,
    val success: Boolean,
    val status: String?,
    val errorType : DealerErrorType?,
    val message: String?,
    val publishableKey: String?,
    val csrf: String?,
    val setupIntentSecret: String?,
    val platformCards: PlatformCards?,
    val subscription: Subscription?,
    val sca: ScaData?,
    val additionsLocal: List<String>?
) {
    /**
     * A null sca gives false, because the safe call yields null rather than SCA_REQUIRED.
     */
    fun isSCARequired() = sca?.type == DealerErrorType.SCA_REQUIRED

    companion object {
        /**
         * Decodes the whole reply with the Gson instance passed in.
         */
        fun parse(json: String, gson: Gson): CheckoutResponse = gson.fromJson(json, CheckoutResponse::class.java)
    }
}
