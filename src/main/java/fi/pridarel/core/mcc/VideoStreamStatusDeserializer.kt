/*
 * Turns a JSON element into a VideoStreamStatus by matching it against each constant's value.
 */
package fi.pridarel.core.mcc

import androidx.annotation.Keep

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

@Keep
class VideoStreamStatusDeserializer : JsonDeserializer<VideoStreamStatus> {

    /**
     * An unmatched string falls back to UNDEFINED, so the result is never null. A JSON object
     * element throws from asString.
     */
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): VideoStreamStatus? =
        VideoStreamStatus.values().find { it.value == json?.asString ?: "" }
            ?: VideoStreamStatus.UNDEFINED
}
