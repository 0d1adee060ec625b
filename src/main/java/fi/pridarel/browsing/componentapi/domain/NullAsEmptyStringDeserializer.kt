/*
 * Reads a JSON object into a string map, turning null values into empty strings; input that is not
 * an object gives an empty map.
 */
package fi.pridarel.browsing.componentapi.domain

import androidx.annotation.Keep
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

@Keep
class NullAsEmptyStringDeserializer : JsonDeserializer<Map<String, String>> {
    override fun deserialize(jsonElement: JsonElement, type: Type, context: JsonDeserializationContext): Map<String, String> =
        if (!jsonElement.isJsonObject) {
            mapOf()
        } else {
            jsonElement.asJsonObject.entrySet().map {
                if (it.value.isJsonNull) {
                    it.key to ""
                } else {
                    // Numbers and booleans come out as their text, while a nested object makes
                    // asString throw.
                    it.key to it.value.asString
                }
            }.toMap()
        }
}
