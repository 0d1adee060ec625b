/*
 * Maps a JSON string to the CapiItemType whose value equals it. A null element becomes an empty
 * string, which matches NONE without a warning. Any other unmatched text is logged and also
 * becomes NONE.
 */
package fi.telbetra.network.capi

import logging.Log2 as Log
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class CapiItemTypeDeserializer: JsonDeserializer<CapiItemType> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): CapiItemType {
        val value = json?.asString ?: ""
        var matchedType = CapiItemType.CapiItemTypes.firstOrNull { it.value == value }

        if (matchedType == null) {
            Log.logger.warn("Invalid CapiItemType: ${json?.asString}")
            matchedType = CapiItemType.NONE
        }

        return matchedType
    }
}
