/*
 * Abstract class whose only constructor is private, so no outside code can extend or instantiate
 * it.
 */
package app.dealer

abstract class UtilityBase private constructor()
