/*
 * Pairs the new authentication status with the unwantedLogout flag.
 */
package app.auth3

data class ReAuthenticationResult(
    val newAuthenticationStatus: AuthenticationStatus,
    val unwantedLogout: Boolean
)
