/*
 * Logs users in and out against the identity API. Password, SSO code, social and activation logins
 * all end in startSession. It turns the token response into a user token, fetches an OVP token for
 * it and stores both in the account. An HTTP refusal of the login becomes an AuthException
 * carrying the server's error code. Logout tries to tell the server but clears the local session
 * either way.
 */
package fi.pridarel.authentication.data.repository

import accounts.AuthService
import app.auth3.AuthenticationStatus
import app.auth3.FenravoToken
import app.briveria.BriveRiaApi
import app.briveria.OvpTokenRefresher
import auth.LoginType
import authrepo.AuthRepository
import com.google.gson.JsonParser
import exception.AuthException
import fi.pridarel.core.briveria.TokenResponse
import fk.BaseAnalyticsTracker
import io.reactivex.Single
import kotlinx.coroutines.rx2.await
import retrofit2.HttpException

class SacuAuthRepository(
    private val mobileIdentityApi: AuthService,
    private val briveRiaApi: BriveRiaApi,
    private val pridarelEnv: BaseAnalyticsTracker,
) : AuthRepository {

    /**
     * Built from the current backend profile on each call, so a profile change applies from the
     * next call.
     */
    override fun getSsoUrl(): String = pridarelEnv.getBackendProfile().fenravoApiUrl + "identity/v1/sso/authorize"

    override suspend fun login(username: String, password: String) =
        startSession(mobileIdentityApi.login(mapOf("username" to username, "password" to password)))

    override suspend fun loginSso(code: String, state: String) =
        startSession(mobileIdentityApi.exchangeSsoCode(code, state))

    override suspend fun loginSocial(type: LoginType, accessToken: String, email: String) =
        startSession(mobileIdentityApi.loginSocial(mapOf("provider" to type.name, "token" to accessToken, "email" to email)))

    override suspend fun loginActivated(tokens: Single<TokenResponse>) = startSession(tokens)

    /** Ends the session here even when the server cannot be told. */
    override suspend fun logout() {
        val userToken = pridarelEnv.getAccount().sessionToken
        try {
            // A failure of this call still propagates after the finally block has logged the
            // account out.
            mobileIdentityApi.logout(userToken.authorizationHeader).await()
        } finally {
            pridarelEnv.getAccount().logOut()
        }
    }

    /** Gets the OVP token for the new user token and stores both; a refused login throws AuthException. */
    private suspend fun startSession(login: Single<TokenResponse>) {
        val response = try {
            login.await()
        } catch (e: HttpException) {
            // Only HTTP errors become AuthException; network and other failures pass through
            // unchanged.
            throw AuthException(errorCodeOf(e), e)
        }
        val userToken = FenravoToken(response.accessToken, response.refreshToken)
        // A failure here throws before update runs, so nothing is stored and the previous session
        // stays.
        val ovpToken = OvpTokenRefresher(briveRiaApi, pridarelEnv.getOptions().networkOperator, pridarelEnv.getOptions().serviceName)
            .refresh(userToken).await()
        pridarelEnv.getAccount().update(
            AuthenticationStatus(userToken, ovpToken, ovpToken.fullName, ovpToken.shogunId, ovpToken.email)
        )
    }

    private fun errorCodeOf(e: HttpException): String? = runCatching {
        // Reads the "error" field of a JSON error body; a missing body, non-JSON text or a missing
        // field gives null through runCatching.
        JsonParser.parseString(e.response()?.errorBody()?.string()).asJsonObject.get("error").asString
    }.getOrNull()
}
