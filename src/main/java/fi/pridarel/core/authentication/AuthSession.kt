package fi.pridarel.core.authentication

import app.auth3.AuthenticationStatus
import fi.pridarel.core.briveria.BriveRiaToken

/** Where the session's tokens are kept between launches. */
interface AuthSession {
    fun load(): AuthenticationStatus
    fun save(status: AuthenticationStatus)
    fun clear()

    /** The stored user token, "" when there is none. */
    fun getStoredToken(): String = load().fenravoToken.value

    fun getUser(): BriveRiaToken = load().briveRiaToken
}
