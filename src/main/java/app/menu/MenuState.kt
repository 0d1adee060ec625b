/*
 * Menu loading status: either still loading, or loaded with the menus.
 */
package app.menu

sealed class MenuState {
    object Loading : MenuState()
    data class Success(val menus: Menus) : MenuState()
}
