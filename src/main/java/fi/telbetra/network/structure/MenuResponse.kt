/*
 * Outer wrapper of a menu response, holding the MenuItems under menu_items.
 */
package fi.telbetra.network.structure

class MenuResponse (
    val menu_items: MenuItems
)
