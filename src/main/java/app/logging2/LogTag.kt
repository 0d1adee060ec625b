/*
 * Tag strings that the LogExtensions helpers pass to Timber.
 */
package app.logging2

enum class LogTag(val tag: String) {
    PLAYER("player"),
    PAYWALL("paywall"),
    NETWORK("network"),
    GOOGLE_CAST("googlecast"),
    AUTHENTICATION("authentication"),
    SUPLA_PLUS("suplaplus")
}
