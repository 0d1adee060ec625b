/*
 * Groups the primary, content and tools menu item lists into one value.
 */
package app.menu

data class Menus(
    val primary: List<MenuItem2>,
    val content: List<MenuItem2>,
    val tools: List<MenuItem2>,
)
