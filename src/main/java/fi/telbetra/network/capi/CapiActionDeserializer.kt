/*
 * Turns an action JSON object into a PageAction when it has a page_id key, and into null
 * otherwise, so only page actions come out of parsing.
 */
package fi.telbetra.network.capi

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class CapiActionDeserializer: JsonDeserializer<Action?> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): Action? {
        return if (json.asJsonObject.has("page_id")) {
            PageAction(json.asJsonObject.get("page_id").asString)
        } else {
            null
        }
    }
}
