package app.auth3

/**
 * Defines no equality itself; FenravoToken compares by value and type.
 */
abstract class BaseToken(val value: String, val type: TokenType)
