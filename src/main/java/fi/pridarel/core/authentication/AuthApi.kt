package fi.pridarel.core.authentication

import app.auth3.AuthenticationStatus
import app.auth3.FenravoToken
import app.auth3.SubmitResult
import io.reactivex.Single

/** What the core asks of the auth servers. */
interface AuthApi {
    /** Renews the user token and gets an OVP token for it. */
    fun refreshSession(userToken: FenravoToken): Single<AuthenticationStatus>

    /** Logs in the device that shows [code], on behalf of the user of [userToken]. */
    fun exchangeCode(code: String, userToken: String): Single<SubmitResult>
}
