/*
 * Gson turns an icon payload into Icons, choosing the shape by JSON type: an array becomes normal
 * icons, and anything else is read as an object of keyed sport entries. Each element is parsed
 * inside runCatching, so a bad entry is logged and dropped instead of failing the whole list. A
 * null input yields null rather than an empty Icons.
 */
package fi.pridarel.browsing.componentapi.domain

import androidx.annotation.Keep
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import logging.Log2
import java.lang.reflect.Type

@Keep
class IconDeserializer : JsonDeserializer<Icons> {
    override fun deserialize(json: JsonElement?, typeOfT: Type, context: JsonDeserializationContext): Icons? = json?.let { jsonElement ->
        if (jsonElement.isJsonArray) {
            // An array holds normal icons; elements that fail to parse are skipped.
            Icons(list = jsonElement.asJsonArray.mapNotNull { icon ->
                runCatching {
                    context.deserialize<Icon.Normal>(icon, Icon.Normal::class.java)
                }.onFailure { throwable ->
                    Log2.logger.error(throwable, "Icon.Normal deserialization failed.")
                }.getOrNull()
            })
        } else {
            // An object maps keys to sport icons with a title and an image.
            Icons(list = jsonElement.asJsonObject.keySet().asSequence().map { s ->
                runCatching {
                    // A missing title or image, or a value that is not an object, throws here and
                    // drops only this entry.
                    val obj = jsonElement.asJsonObject.getAsJsonObject(s)
                    Icon.Sport(
                        obj.getAsJsonPrimitive("title").asString,
                        obj.getAsJsonPrimitive("image").asString,
                    )
                }.onFailure { throwable ->
                    Log2.logger.error(throwable, "Icon.Sport deserialization failed.")
                }.getOrNull()
            }.filterNotNull().toList())
        }
    }
}
