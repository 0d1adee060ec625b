package fi.telbetra.network.capi

import logging.Log2 as Log
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * The labels in CAPI v2 response can be different
 * not consistent in the response. With this, we can handle that.
 */
class LabelSerializer : JsonDeserializer<CapiV2Label> {
    override fun deserialize(json: JsonElement?, typeOfT: Type, context: JsonDeserializationContext): CapiV2Label? {
        if (json == null || json.isJsonNull) {
            return null
        }
        // A bare string or number becomes a label with only its text set.
        if (json.isJsonPrimitive) {
            return CapiV2Label(text = json.asString)
        } else if (json.isJsonObject) {
            // Object labels use normal deserialization; a failure is logged and gives null.
            val labelObj = runCatching { context.deserialize<CapiV2Label>(json, CapiV2Label::class.java) }
            labelObj.onFailure {
                Log.logger.error(it, "CapiV2Label deserialization failed.")
            }
            return labelObj.getOrNull()
        }
        // Arrays fall through to here and yield no label.
        return null
    }
}
