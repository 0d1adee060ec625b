/*
 * Turns Gson JSON into a Sticker: null gives an empty one, a primitive becomes the label, and an
 * object supplies label and images; any exception gives an empty sticker.
 */
package fi.pridarel.browsing.componentapi.domain

import androidx.annotation.Keep
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

@Keep
class StickerDeserializer : JsonDeserializer<Sticker> {
  override fun deserialize(json: JsonElement?, typeOfT: Type, context: JsonDeserializationContext): Sticker {
    return when (json) {
      null -> {
        Sticker("", emptyMap())
      }
      else -> if (json.isJsonPrimitive) {
        Sticker(json.asString, emptyMap())
      } else try {
        json.asJsonObject.run {
          Sticker(
            get("label").asString,
            getAsJsonObject("images")?.entrySet()
              ?.filterNot { it.value.isJsonNull }
              ?.associate { it.key to it.value.asString } ?: emptyMap()
          )
        }
      } catch (e: Exception) {
        Sticker("", emptyMap())
      }
    }
  }
}
