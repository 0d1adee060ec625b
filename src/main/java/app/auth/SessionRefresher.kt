/*
 * Decides on each call how much of the session to renew and writes the outcome back to the account
 * store. A logged-out user or NoReauthentication gets the current status back, and so does an OVP
 * request while the OVP token is still valid. With a valid user token only the OVP token is
 * fetched; otherwise the full session refresh runs.
 */
package app.auth

import app.auth3.AuthenticationStatus
import app.auth3.ReAuthenticationResult
import app.briveria.OvpTokenRefresher
import fi.pridarel.core.authentication.AuthApi
import fi.pridarel.core.authentication.AuthSession
import fi.pridarel.core.authentication.AuthStateStore
import fi.pridarel.core.authentication.ReAuthenticator
import fi.pridarel.core.authentication.ReauthenticationOptions
import io.reactivex.Single
import retrofit2.HttpException

/**
 * Renews the stored session. When the auth servers refuse a renewal (a 4xx answer), the user is
 * logged out and the result says so; network errors are passed on and the session is kept.
 */
class SessionRefresher(
    private val account: AuthStateStore,
    private val storage: AuthSession,
    private val ovpTokenRefresher: OvpTokenRefresher,
    private val authService: AuthApi,
) : ReAuthenticator {

    override fun reAuthenticate(options: ReauthenticationOptions): Single<ReAuthenticationResult> {
        val status = account.status
        val renewed: Single<AuthenticationStatus> = when {
            // The cases are checked in order, so being logged out wins over any option.
            !account.isLoggedIn || options == ReauthenticationOptions.NoReauthentication ->
                return Single.just(ReAuthenticationResult(status, unwantedLogout = false))
            options == ReauthenticationOptions.OVPReauthentication && status.briveRiaToken.isValid() ->
                return Single.just(ReAuthenticationResult(status, unwantedLogout = false))
            // Only the OVP token is replaced; the user token and the profile fields are copied
            // from the current status.
            options == ReauthenticationOptions.OVPReauthentication && status.fenravoToken.isValid() ->
                ovpTokenRefresher.refresh(status.fenravoToken).map { status.copy(briveRiaToken = it) }
            else -> authService.refreshSession(status.fenravoToken)
        }
        return renewed
            .map {
                // The account is updated before the result is emitted, so subscribers already read
                // the renewed status from it.
                account.update(it)
                ReAuthenticationResult(it, unwantedLogout = false)
            }
            .onErrorResumeNext { e: Throwable ->
                if (e is HttpException && e.code() in 400..499) {
                    // Any code from 400 to 499 logs the user out. A 5xx or a network error is
                    // passed on and the stored session is kept.
                    account.logOut()
                    Single.just(ReAuthenticationResult(AuthenticationStatus.empty, unwantedLogout = true))
                } else {
                    Single.error(e)
                }
            }
    }

    override fun reset() {
        // Only the session storage is cleared here; account.logOut is not called.
        storage.clear()
    }
}
