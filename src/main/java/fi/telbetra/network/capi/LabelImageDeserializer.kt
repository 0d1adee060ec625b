/*
 * Deserializes Media only from a JSON object and returns null for null, primitive or array input.
 * A failure in the delegated deserialization is logged and yields null instead of propagating.
 */
package fi.telbetra.network.capi

import logging.Log2 as Log
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class LabelImageDeserializer : JsonDeserializer<Media> {
    override fun deserialize(json: JsonElement?, typeOfT: Type, context: JsonDeserializationContext): Media? {
        if (json == null || json.isJsonNull || json.isJsonPrimitive || !json.isJsonObject) return null
        val result = runCatching { context.deserialize<Media>(json, Media::class.java) }
        result.onFailure {
            Log.logger.error(it, "LabelImage deserialization failed.")
        }
        return result.getOrNull()
    }
}
