/*
 * Gson reads a label image as Media only when the JSON is an object; null, primitives and any
 * other type give null. Parsing the object is handed back to the context, and any exception is
 * logged and becomes null, so a bad image never fails the enclosing parse.
 */
package fi.pridarel.browsing.componentapi.domain

import androidx.annotation.Keep
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import logging.Log2
import java.lang.reflect.Type

@Keep
class LabelImageDeserializer : JsonDeserializer<Media?> {
    override fun deserialize(json: JsonElement?, typeOfT: Type, context: JsonDeserializationContext): Media? =
        json?.let {
            when {
                json.isJsonNull || json.isJsonPrimitive -> null
                json.isJsonObject -> {
                    runCatching {
                        context.deserialize<Media>(json, Media::class.java)
                    }.onFailure { throwable ->
                        Log2.logger.error(throwable, "LabelImage deserialization failed.")
                    }.getOrNull()
                }

                else -> null
            }
        }
}
