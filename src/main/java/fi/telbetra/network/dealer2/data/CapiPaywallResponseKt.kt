/*
 * Chooses which CapiPaywallResponse subclass Gson builds from a paywall JSON object, and converts
 * cent prices to two-decimal amounts. It reads the type field first, then checkout_data.success.
 * It then hands the field mapping back to the deserialization context.
 */
@file:JvmName("CapiPaywallResponseKt")

package fi.telbetra.network.dealer2.data

import com.google.gson.JsonDeserializer
import java.math.BigDecimal

val capiPaywallResponseDeserializer = JsonDeserializer { json, typeOfT, context ->

    if (json.asJsonObject.get("type").asString == "MarkdownDisplay") {
        context.deserialize<CapiPaywallResponse.Success>(
            json.asJsonObject,
            CapiPaywallResponse.Success::class.java
        )
    } else {
        // A missing checkout_data yields Error below. If it is present but not a JSON object,
        // asJsonObject throws.
        val jsonObject = json.asJsonObject.get("checkout_data")?.asJsonObject
        if (jsonObject != null) {
            val code = jsonObject.get("success")

            // Treat as success when the "success" field is missing or null.
            if (code == null || code.isJsonNull) {
                context.deserialize<CapiPaywallResponse.Success>(
                    json.asJsonObject,
                    CapiPaywallResponse.Success::class.java
                )
            } else {
                // Any non-null success value selects Error, even true.
                context.deserialize<CapiPaywallResponse.Error>(
                    json.asJsonObject,
                    CapiPaywallResponse.Error::class.java
                )
            }
        } else {
            context.deserialize<CapiPaywallResponse.Error>(
                json.asJsonObject,
                CapiPaywallResponse.Error::class.java
            )
        }
    }
}

/**
 * Convert price in cents to GTM event price with two decimals.
 */
fun priceInCentsToGTMEventPrice(priceInCents: Int?): Double {
    return priceInCents?.let {
        // For example, 1999 becomes 19.99, and setScale(2) then fixes two decimals. A null input
        // skips this block and returns 0.0.
        val euros = it.toDouble().div(100)
        BigDecimal(euros.toString()).setScale(2).toDouble()
    } ?: 0.0
}
