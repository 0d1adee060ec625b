/*
 * Gson deserializer for the cards setup response, plus a cents-to-euros conversion for nullable
 * integers.
 */
package app.dealer

import com.google.gson.JsonDeserializationContext as j_2
import com.google.gson.JsonDeserializer as k_2
import com.google.gson.JsonElement as l_2
import fi.pridarel.core.dealer.data.CardsSetupButton
import fi.pridarel.core.dealer.data.CardsSetupResponseData
import java.math.BigDecimal

val deserializer = k_2<CardsSetupResponseData> { json, _, context ->
    parseCardsSetup(json = json, context = context)
}

private fun parseCardsSetup(json: l_2, context: j_2): CardsSetupResponseData? {
    // An empty JSON object deserializes to null. Otherwise key_publishable must be present as a
    // string, and button is deserialized through the context.
    return if (json.asJsonObject.entrySet().isEmpty()) {
        null
    } else {
        CardsSetupResponseData(
            key_publishable = json.asJsonObject.get("key_publishable").asString,
            button = context.deserialize(json.asJsonObject.get("button"), CardsSetupButton::class.java)
        )
    }
}

fun Int?.toEuros(): Double =
    if (this != null) BigDecimal((this / 100.0).toString()).setScale(2).toDouble() else 0.0
