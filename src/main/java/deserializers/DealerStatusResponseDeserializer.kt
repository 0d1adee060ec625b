/*
 * Tells Gson which DealerStatusResponse subtype to build by reading the top-level "success" flag,
 * then delegates the actual field mapping to the context.
 */
package deserializers

import com.google.gson.JsonDeserializer
import fi.pridarel.core.dealer2.data.DealerStatusResponse
import java.lang.reflect.Type

val dealerStatusResponseDeserializer = JsonDeserializer<DealerStatusResponse> { json, type, context ->
    var success = false
    try {
        // A missing "success" field also leaves the value false.
        success = json.asJsonObject.get("success")?.asBoolean ?: false
    } catch (e: UnsupportedOperationException) {
        // "success" is not a boolean value: treated as an error
    }
    // For example, {"success": true} maps to Success, while {} maps to Error.
    val status: Type = if (success) {
        DealerStatusResponse.Success::class.java
    } else {
        DealerStatusResponse.Error::class.java
    }
    context.deserialize(json.asJsonObject, status)
}
