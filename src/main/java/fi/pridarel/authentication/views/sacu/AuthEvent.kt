/*
 * Defines the closed set of events the authentication screens can raise: open a URL, go back,
 * cancel, dismiss, or report an error code.
 */
package fi.pridarel.authentication.views.sacu

sealed class AuthEvent {
    data class OpenUrl(val url: String) : AuthEvent()
    object Back : AuthEvent()
    object Cancel : AuthEvent()
    object Dismiss : AuthEvent()
    data class Error(val error: ErrorCode) : AuthEvent() {
        /**
         * Each constant carries its own string, which need not match its name:
         * FB_NO_FENRAVO_ACCOUNT holds FB_AUTH_FAILED_NO_FENRAVO_ACCOUNT.
         */
        enum class ErrorCode(val error: String) {
            FB_LOGIN_FAILED("FB_LOGIN_FAILED"),
            FB_NO_EMAIL("FB_NO_EMAIL"),
            FB_NO_FENRAVO_ACCOUNT("FB_AUTH_FAILED_NO_FENRAVO_ACCOUNT"),
            GOOGLE_LOGIN_FAILED("GOOGLE_LOGIN_FAILED"),
            GOOGLE_NO_EMAIL("GOOGLE_NO_EMAIL"),
            GOOGLE_NO_FENRAVO_ACCOUNT("GOOGLE_AUTH_FAILED_NO_FENRAVO_ACCOUNT"),
            UNKNOWN("UNKNOWN")
        }
    }
}
