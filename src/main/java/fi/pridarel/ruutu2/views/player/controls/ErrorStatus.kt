/*
 * Holds the title, body text and visibility flag of an error shown in the player controls.
 */
package fi.pridarel.ruutu2.views.player.controls

data class ErrorStatus(
    val errorTitle: String,
    val errorBody: String,
    val errorVisible: Boolean
)
