/*
 * Implements AuthApi on top of the activation and OVP token APIs. refreshSession chains two calls:
 * the refresh token yields a new user token, which then authorizes the OVP token request. The
 * user's name, id and email come from the OVP token. exchangeCode activates a device code with the
 * user's bearer token and maps HTTP failures to submit results.
 */
package app.auth

import app.auth2.ActivationApi
import app.auth3.ActivationError
import app.auth3.AuthenticationStatus
import app.auth3.FenravoToken
import app.auth3.SubmitResult
import app.briveria.BriveRiaApi
import com.google.gson.JsonParser
import fi.pridarel.core.authentication.AuthApi
import fk.BaseAnalyticsTracker
import io.reactivex.Single
import retrofit2.HttpException

/**
 * The network operator and service name sent with each OVP token request are read from the
 * tracker's options at call time.
 */
class DefaultAuthService(
    private val activationApi: ActivationApi,
    private val briveRiaApi: BriveRiaApi,
    private val pridarelEnv: BaseAnalyticsTracker,
) : AuthApi {

    /** Renews the user token with its refresh token, then gets an OVP token for the new one. */
    override fun refreshSession(userToken: FenravoToken): Single<AuthenticationStatus> =
        activationApi.refreshToken(userToken.refreshToken)
            .map { FenravoToken(it.accessToken, it.refreshToken) }
            .flatMap { newUserToken ->
                briveRiaApi.getToken(
                    newUserToken.authorizationHeader,
                    pridarelEnv.getOptions().networkOperator,
                    pridarelEnv.getOptions().serviceName,
                ).map { ovpToken ->
                    AuthenticationStatus(
                        fenravoToken = newUserToken,
                        briveRiaToken = ovpToken,
                        name = ovpToken.fullName,
                        shogunId = ovpToken.shogunId,
                        email = ovpToken.email,
                    )
                }
            }

    /**
     * A completed activation becomes SUBMIT_SUCCESSFUL. An HTTP error becomes a result; any other
     * error, such as a network failure, stays an error on the Single.
     */
    override fun exchangeCode(code: String, userToken: String): Single<SubmitResult> =
        activationApi.activate("Bearer $userToken", code)
            .toSingleDefault(SubmitResult.SUBMIT_SUCCESSFUL)
            .onErrorResumeNext { e: Throwable ->
                if (e is HttpException) Single.just(submitResultOf(e)) else Single.error(e)
            }

    private fun submitResultOf(e: HttpException): SubmitResult {
        // Any failure while reading the body leaves error null and so yields ERROR: a missing
        // body, text that is not JSON, or no "error" string.
        val error = runCatching {
            JsonParser.parseString(e.response()?.errorBody()?.string()).asJsonObject.get("error").asString
        }.getOrNull()
        // Only an "error" value equal to the IncorrectCode message gives INCORRECT_CODE.
        return if (error == ActivationError.IncorrectCode.message) SubmitResult.INCORRECT_CODE else SubmitResult.ERROR
    }
}
