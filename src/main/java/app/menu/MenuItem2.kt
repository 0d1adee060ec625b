/*
 * Common base type for every entry that can appear in a menu list.
 */
package app.menu

sealed class MenuItem2
