/*
 * One menu entry, possibly with nested children forming a tree; its action JSON goes through
 * MenuActionDeserializer rather than Gson's default mapping.
 */
package fi.pridarel.core.gatling.v2

import androidx.annotation.Keep
import com.google.gson.annotations.JsonAdapter

@Keep
data class Item(@JsonAdapter(MenuActionDeserializer::class)
                val action: Action?,
                val css_classes: List<String>,
                val default: Boolean,
                val id: String,
                val label: Label,
                val menu_name: String,
                val children: List<Item>?,
                val userroles: List<String>?)
