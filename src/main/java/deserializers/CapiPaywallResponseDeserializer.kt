/*
 * Picks the concrete CapiPaywallResponse subtype for Gson by checking checkout data, and converts
 * integer cent prices to euros as doubles.
 */
package deserializers

import com.google.gson.JsonDeserializer
import fi.pridarel.core.dealer2.data.CapiPaywallResponse
import java.lang.reflect.Type

// A response counts as a success unless its checkout data says "success": false
val capiPaywallResponseDeserializer = JsonDeserializer<CapiPaywallResponse> { json, type, context ->
    var responseType: Type? = CapiPaywallResponse.Error::class.java
    val checkoutData = json.asJsonObject.get("checkout_data")?.asJsonObject
    // A body with no "checkout_data" stays Error; an empty checkout object or a missing "success"
    // gives Success.
    if (checkoutData != null && checkoutData.get("success")?.asBoolean != false) {
        responseType = CapiPaywallResponse.Success::class.java
    }
    context.deserialize(json.asJsonObject, responseType)
}

/**
 * The price is cents as an integer: 1999 gives 19.99, and null gives 0.0.
 */
internal fun centsToEuros(price: Int?): Double =
    price?.toDouble()?.div(100)?.toBigDecimal()?.setScale(2)?.toDouble() ?: 0.0
