/*
 * Menu sections, each paired with its lowercase menu name string.
 */
package app.menu

enum class MenuSection(val menuName: String) {
    Main("main"),
    Utils("utils"),
    Primary("primary"),
    Tools("tools"),
    Content("content"),
}
