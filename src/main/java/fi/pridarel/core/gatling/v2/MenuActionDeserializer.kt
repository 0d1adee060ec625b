/*
 * Turns a menu item's action JSON object into one Action subtype by checking keys in a fixed
 * order.
 */
package fi.pridarel.core.gatling.v2

import androidx.annotation.Keep
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

@Keep
class MenuActionDeserializer: JsonDeserializer<Action> {
    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): Action? {
        val hasPageId = json.asJsonObject.has("page_id")
        val hasFunction = json.asJsonObject.has("function")
        val hasUrl = json.asJsonObject.has("url")
        // page_id wins over function, and function over url, so {"function":"f","url":"u"} becomes
        // FunctionAction("f"); with none of these keys the action is null.
        return when {
            hasPageId -> PageAction(json.asJsonObject.get("page_id").asString)
            hasFunction -> FunctionAction(json.asJsonObject.get("function").asString)
            hasUrl -> UrlAction(json.asJsonObject.get("url").asString)
            else -> null
        }
    }
}
