/*
 * Body of the menu payload: the entry list, debug lines and the modified string.
 */
package fi.telbetra.network.structure

class MenuItems (
    val debug: List<String>,
    val items: List<Item>,
    val modified: String
)
