package fi.pridarel.core.dealer2.data

import com.google.gson.JsonDeserializer

private val dealerStatusResponseDeserializer = JsonDeserializer<DealerStatusResponse> { json, _, context ->
    val success = try {
        json.asJsonObject["success"].asBoolean
    } catch (e: UnsupportedOperationException) {
        false
    }

    if (success) {
        context.deserialize(json.asJsonObject, DealerStatusResponse.Success::class.java)
    } else {
        context.deserialize(json.asJsonObject, DealerStatusResponse.Error::class.java)
    }
}

fun getDealerStatusResponseDeserializer() = dealerStatusResponseDeserializer
