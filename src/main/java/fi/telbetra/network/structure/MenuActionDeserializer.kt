/*
 * Builds a menu item's action from its JSON object, choosing PageAction, FunctionAction or
 * UrlAction by which of three keys was found.
 */
package fi.telbetra.network.structure

import com.google.gson.j_2
import com.google.gson.k_2
import com.google.gson.l_2

import java.lang.reflect.Type

class MenuActionDeserializer: k_2<Action> {
    override fun deserialize(json: l_2, type: Type?, context: j_2?): Action? {
        val pageIdExists = json.l().O("page_id")
        val functionIdExists = json.l().O("function")
        val urlExists = json.l().O("url")

        // Checks run in order, so an object holding both page_id and url becomes a PageAction;
        // with none of the three, the action is null.
        return if (pageIdExists) {
            val pageId = json.l().K("page_id").t()
            PageAction(pageId)
        } else if (functionIdExists) {
            val function = json.l().K("function").t()
            val param = json.l().K("param").t()
            FunctionAction(function, param)
        } else if (urlExists) {
            val url = json.l().K("url").t()
            UrlAction(url)
        } else {
            null
        }
    }
}
