/*
 * Reads a named child object or string from a JSON object element. A missing key yields null, and
 * other type mismatches throw from Gson.
 */
package app.playback2

import com.google.gson.JsonElement
import com.google.gson.JsonObject

fun JsonElement.getJsonObject(key: String): JsonObject? = findJsonObject(key)

fun JsonElement.getJsonString(key: String): String? = findJsonString(key)

private fun JsonElement.findJsonObject(key: String): JsonObject? {
    return this.asJsonObject?.get(key)?.asJsonObject
}

private fun JsonElement.findJsonString(key: String): String? {
    return this.asJsonObject?.get(key)?.asString
}
