package authrepo

import auth.LoginType
import fi.pridarel.core.briveria.TokenResponse
import io.reactivex.Single

/** Signs the user in and out; a login that succeeds starts the session. */
interface AuthRepository {
    /** The login page that the WebView opens. */
    fun getSsoUrl(): String

    suspend fun login(username: String, password: String)

    suspend fun loginSso(code: String, state: String)

    suspend fun loginSocial(type: LoginType, accessToken: String, email: String)

    /** Starts the session with the user token that an activated TV code handed out. */
    suspend fun loginActivated(tokens: Single<TokenResponse>)

    suspend fun logout()
}
