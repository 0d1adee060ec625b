/*
 * Decodes a dealer status JSON object into the Success or Error subtype, chosen by its success
 * flag, through a Gson deserializer for DealerStatusResponse.
 */
package fi.pridarel.core.dealer2.data

import com.google.gson.JsonDeserializer

private val dealerStatusResponseDeserializer = JsonDeserializer<DealerStatusResponse> { json, _, context ->
    val success = try {
        json.asJsonObject["success"].asBoolean
    } catch (e: RuntimeException) {
        false
    }

    if (success) {
        context.deserialize(json.asJsonObject, DealerStatusResponse.Success::class.java)
    } else {
        context.deserialize(json.asJsonObject, DealerStatusResponse.Error::class.java)
    }
}

/**
 * Returns the deserializer so it can be registered with a Gson builder.
 */
fun getDealerStatusResponseDeserializer() = dealerStatusResponseDeserializer

sealed class DealerStatusResponse {

    class Success(
        val success: Boolean,
        val accountId: String?,
        val isTrialUsed: Boolean,
        val usedTrials: List<String> = listOf(),
        val subscription: Subscription?,
        val entitlements: List<String>? = null
    ) : DealerStatusResponse()

    class Error(
        val success: Boolean,
        val code: Boolean,
        val csrf: String,
        val error: String?,
        val errorType: DealerErrorType?,
        val errors: List<Error>,
        val message: String,
        val status: String
    ) : DealerStatusResponse()

}
