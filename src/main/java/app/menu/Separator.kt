/*
 * Single shared divider entry that carries no data of its own.
 */
package app.menu

object Separator : MenuItem2()
