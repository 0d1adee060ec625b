/*
 * Gson deserializer that turns a JSON value into the AgeLimit constant whose value text matches
 * it.
 */
package fi.pridarel.core.mcc

import androidx.annotation.Keep
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import model.AgeLimit

@Keep
internal class AgeLimitDeserializer : JsonDeserializer<AgeLimit> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): AgeLimit {
        val ageLimitValues = AgeLimit.values()
        // A null element is matched as empty text, and no match, such as an unknown code, falls
        // back to UNDEFINED.
        val ageLimit = ageLimitValues.find { it.value == (json?.asString ?: "") }
        return ageLimit ?: AgeLimit.UNDEFINED
    }
}
