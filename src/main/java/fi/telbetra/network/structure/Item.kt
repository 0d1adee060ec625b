/*
 * Menu entry that can nest further entries in children; its action comes from
 * MenuActionDeserializer and may be null.
 */
package fi.telbetra.network.structure

import j9.b_2

class Item (
    @b_2(MenuActionDeserializer::class) val action : Action?,
    val css_classes: List<String>,
    val default: Boolean,
    val id : String,
    val label : Label,
    val children: List<Item>?,
    val userroles: List<String>?
)
