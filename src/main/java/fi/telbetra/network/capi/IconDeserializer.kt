/*
 * Builds Icons from JSON in one of two shapes: an array of Icon.Normal entries, or an object whose
 * values each carry title and image strings for Icon.Sport. Entries that fail to parse are logged
 * and dropped, so one bad icon does not abort the whole list.
 */
package fi.telbetra.network.capi

import logging.Log2 as Log
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class IconDeserializer : JsonDeserializer<Icons> {
    override fun deserialize(json: JsonElement?, typeOfT: Type, context: JsonDeserializationContext): Icons? {
        var result : Icons? = null
        if (json == null) {
            return null
        }
        if (json.isJsonArray) {
            val newIcons = ArrayList<Icon.Normal>()
            val iconList = json.asJsonArray
            for (it in iconList) {
                val gotit = runCatching { context.deserialize<Icon.Normal>(it, Icon.Normal::class.java) }
                gotit.onFailure {
                    Log.logger.error(it, "Icon.Normal deserialization failed.")
                }
                gotit.getOrNull()?.let { newIcons.add(it) }
            }
            result = Icons(newIcons)
        } else {
            // Keys are used only to look up their values, so {"x":{"title":"T","image":"I"}}
            // yields one Icon.Sport("T", "I").
            val sports = json.asJsonObject.keySet().asSequence().map {
                val sport = runCatching {
                    val tmp = json.asJsonObject.get(it).asJsonObject
                    Icon.Sport(tmp.get("title").asString, tmp.get("image").asString)
                }
                sport.onFailure {
                    Log.logger.error(it, "Icon.Sport deserialization failed.")
                }
                return@map sport.getOrNull()
            }.filterNotNull().toList()
            result = Icons(sports)
        }
        return result
    }
}
