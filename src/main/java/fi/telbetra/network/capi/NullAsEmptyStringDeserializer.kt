/*
 * Reads a JSON object into an insertion-ordered string map, turning JSON null values into empty
 * strings. Input that is not an object yields an empty map.
 */
package fi.telbetra.network.capi

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class NullAsEmptyStringDeserializer : JsonDeserializer<Map<String, String>> {
    override fun deserialize(
        jsonElement: JsonElement,
        type: Type,
        context: JsonDeserializationContext
    ): Map<String, String> {
        if (!jsonElement.isJsonObject) return emptyMap()
        val jsonObject = jsonElement.asJsonObject
        val resultMap = linkedMapOf<String, String>()
        for (entry in jsonObject.entrySet()) {
            val entryVal = entry.value
            // For example, {"a":null,"b":1} gives a="" and b="1".
            resultMap[entry.key] = if (entryVal.isJsonNull) "" else entryVal.asString
        }
        return resultMap
    }
}
