package authrepo

import auth.LoginType

/** Signs the user in and out; a login that succeeds starts the session. */
interface AuthRepository {
    /** The login page that the WebView opens. */
    fun getSsoUrl(): String

    suspend fun login(username: String, password: String)

    suspend fun loginSso(code: String, state: String)

    suspend fun loginSocial(type: LoginType, accessToken: String, email: String)

    suspend fun logout()
}
