/*
 * Gson deserializer that returns the MediaType entry whose value equals the JSON string, or
 * UNKNOWN when none does.
 */
package fi.pridarel.core.mcc

import androidx.annotation.Keep
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

@Keep
class MediaTypeDeserializer : JsonDeserializer<MediaType> {
  override fun deserialize(
          json: JsonElement?,
          typeOfT: Type,
          context: JsonDeserializationContext
  ): MediaType {
    MediaType.values().forEach {
      // A null element is compared as an empty string; entries are checked in declaration order,
      // so the first match wins.
      if (it.value == json?.asString.orEmpty()) return it
    }
    return MediaType.UNKNOWN
  }
}
