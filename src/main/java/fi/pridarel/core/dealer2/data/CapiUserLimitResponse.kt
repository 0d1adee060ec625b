/*
 * Models the user content-consumption limit reply as either a Success carrying limit and period
 * figures or an Error carrying a message; the deserializer below picks which subtype is built, and
 * @Keep stops shrinking from renaming or removing these classes.
 */
package fi.pridarel.core.dealer2.data

import androidx.annotation.Keep
import com.google.gson.JsonDeserializer
import com.google.gson.annotations.SerializedName as SerializedKey

@Keep
sealed class CapiUserLimitResponse {
    /**
     * The limit is whole seconds, but the consumed seconds are a Double, so they may be
     * fractional.
     */
    @Keep
    data class Success(
        @SerializedKey("content_consumption_limit_exceeded") val contentConsumptionLimitExceeded: Boolean,
        @SerializedKey("content_consumption_limit_seconds") val contentConsumptionLimitSeconds: Int,
        @SerializedKey("period_end") val periodEnd: Int,
        @SerializedKey("period_start") val periodStart: Int,
        @SerializedKey("seconds") val seconds: Double
    ) : CapiUserLimitResponse()

    @Keep
    data class Error(
        @SerializedKey("error") val error: String
    ) : CapiUserLimitResponse()
}

// Picks the response subtype by whether the JSON object carries an "error" key
@Keep
val userLimitDeserializer = JsonDeserializer { jsonElement, type, jdc ->
    val jsonObject = jsonElement.asJsonObject
    // The type argument is ignored and a concrete subclass is passed instead, so {"error":"x"}
    // yields Error while {"seconds":12.5,...} yields Success; a non-object element makes
    // asJsonObject throw.
    jdc.deserialize(
        jsonElement.asJsonObject, when (jsonObject.has("error")) {
            true -> CapiUserLimitResponse.Error::class.java
            false -> CapiUserLimitResponse.Success::class.java
        }
    ) as CapiUserLimitResponse
}
