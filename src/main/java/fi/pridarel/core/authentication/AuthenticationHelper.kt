package fi.pridarel.core.authentication

import app.auth3.AuthenticationStatus
import app.auth3.ReAuthenticationResult
import io.reactivex.Single
import java.net.HttpURLConnection
import kotlinx.coroutines.rx2.await
import retrofit2.HttpException

/**
 * Hands re-authentication to the ReAuthenticator set at start-up.
 */
class AuthenticationHelper {
    private var reAuthenticator: ReAuthenticator? = null

    fun setReAuthenticator(reAuthenticator: ReAuthenticator) {
        this.reAuthenticator = reAuthenticator
    }

    fun reauthenticate(options: ReauthenticationOptions): Single<ReAuthenticationResult> =
        reAuthenticator?.reAuthenticate(options)
            ?: Single.error(IllegalStateException("No re-authenticator set"))
}

/**
 * Runs [request] with a session whose OVP token was renewed if it had expired; when the server
 * still answers 401, renews the whole session and runs [request] once more.
 */
suspend fun <T> reAuthenticateAndRequest(
    reAuthenticationProvider: AuthenticationHelper,
    request: suspend (AuthenticationStatus) -> T,
): T {
    val status = reAuthenticationProvider
        .reauthenticate(ReauthenticationOptions.OVPReauthentication).await().newAuthenticationStatus
    return try {
        request(status)
    } catch (e: HttpException) {
        if (e.code() != HttpURLConnection.HTTP_UNAUTHORIZED) throw e
        request(
            reAuthenticationProvider
                .reauthenticate(ReauthenticationOptions.FullReauthentication).await().newAuthenticationStatus
        )
    }
}
