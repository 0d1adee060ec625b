/*
 * Token kinds, each carrying its own private query parameter name.
 */
package app.auth3

enum class TokenType(private val queryParameter: String) {
    FENRAVO("fenravo_token");
}
