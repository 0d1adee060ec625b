/*
 * Exercises SessionRefresher through AuthenticationHelper with stub auth and token APIs over real
 * preference-backed session storage. The stub token API issues a fresh OVP token only for the
 * valid user's authorization header. The refreshSession stub answers with whatever refreshAnswer
 * holds, so each test chooses the refresh outcome. The tests cover renewing an expired OVP token
 * before a request, retrying once after a 401, logging out when renewal is refused, and keeping
 * the session on a network error.
 */
package app.auth

import app.auth3.AuthenticationStatus
import app.auth3.FenravoToken
import app.auth3.SubmitResult
import app.briveria.BriveRiaApi
import app.briveria.OvpTokenRefresher
import fi.pridarel.core.authentication.AuthApi
import fi.pridarel.core.authentication.AuthStateStore
import fi.pridarel.core.authentication.AuthenticationHelper
import fi.pridarel.core.authentication.ReauthenticationOptions
import fi.pridarel.core.authentication.reAuthenticateAndRequest
import fi.pridarel.core.briveria.BriveRiaToken
import io.reactivex.Single
import java.util.Base64
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import retrofit2.HttpException
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SessionRefresherTest {
    /**
     * Measured in seconds to match the exp claim, so tokens built with now plus 3600 count as
     * valid and those with now minus 3600 as expired.
     */
    private val now = System.currentTimeMillis() / 1000
    private val validUser = FenravoToken(jwt(now + 3600), "user-refresh")
    private val expiredUser = FenravoToken(jwt(now - 3600), "user-refresh")
    private val freshOvp = BriveRiaToken(jwt(now + 3600), "ovp-refresh")
    private val expiredOvp = BriveRiaToken(jwt(now - 3600), "ovp-refresh")

    private val session = PreferenceSessionStore(RuntimeEnvironment.getApplication())
    private val account = AuthStateStore(session, RuntimeEnvironment.getApplication())
    private var refreshAnswer: Single<AuthenticationStatus> = Single.just(AuthenticationStatus(validUser, freshOvp))
    private val authApi = object : AuthApi {
        override fun refreshSession(userToken: FenravoToken) = refreshAnswer
        override fun exchangeCode(code: String, userToken: String) = Single.just(SubmitResult.ERROR)
    }
    /**
     * Any other authorization, such as the expired user's header, gets a 401.
     */
    private val briveRiaApi = object : BriveRiaApi {
        override fun getToken(userAuthorization: String, networkOperator: String, serviceName: String) =
            if (userAuthorization == validUser.authorizationHeader) Single.just(freshOvp) else Single.error(unauthorized())
    }
    private val helper = AuthenticationHelper().apply {
        setReAuthenticator(SessionRefresher(account, session, OvpTokenRefresher(briveRiaApi, "op", "ruutu"), authApi))
    }

    @Test
    fun expiredOvpTokenIsRenewedBeforeTheRequest() {
        account.update(AuthenticationStatus(validUser, expiredOvp))

        // The block returns the token it would send, which shows the renewal finished before the
        // request ran.
        val sent = runBlocking { reAuthenticateAndRequest(helper) { it.briveRiaToken } }

        assertEquals(freshOvp.token, sent.token)
        assertEquals(freshOvp.token, account.briveRiaToken.token)
    }

    @Test
    fun unauthorizedRequestIsRetriedOnceAfterFullReauthentication() {
        account.update(AuthenticationStatus(validUser, freshOvp))
        val renewedOvp = BriveRiaToken(jwt(now + 7200), "ovp-refresh-2")
        refreshAnswer = Single.just(AuthenticationStatus(validUser, renewedOvp))
        val sentTokens = mutableListOf<String>()

        runBlocking {
            reAuthenticateAndRequest(helper) {
                sentTokens += it.briveRiaToken.token
                // Only the first attempt fails with 401. The second attempt must carry renewedOvp
                // from the full reauthentication, and no third attempt may follow.
                if (sentTokens.size == 1) throw unauthorized()
            }
        }

        assertEquals(listOf(freshOvp.token, renewedOvp.token), sentTokens)
    }

    @Test
    fun refusedRenewalLogsTheUserOut() {
        account.update(AuthenticationStatus(expiredUser, expiredOvp))
        refreshAnswer = Single.error(unauthorized())
        // The observer subscribes before the refusal, so it records both the logged-in value and
        // the later logged-out value.
        val loginStates = account.observeLoggedIn().test()

        val result = helper.reauthenticate(ReauthenticationOptions.FullReauthentication).blockingGet()

        assertTrue(result.unwantedLogout)
        assertFalse(account.isLoggedIn)
        assertEquals("", session.getStoredToken())
        loginStates.assertValues(true, false)
    }

    @Test
    fun networkErrorKeepsTheSession() {
        account.update(AuthenticationStatus(expiredUser, expiredOvp))
        // An IOException is not a refusal, so the error passes through and the user stays logged
        // in.
        refreshAnswer = Single.error(java.io.IOException("offline"))

        helper.reauthenticate(ReauthenticationOptions.FullReauthentication).test().assertError(java.io.IOException::class.java)

        assertTrue(account.isLoggedIn)
    }

    /**
     * An HTTP 401 response with an empty body, wrapped the way Retrofit reports failures.
     */
    private fun unauthorized() = HttpException(Response.error<Any>(401, "".toResponseBody()))

    /**
     * Builds a three-part token from a header naming alg none, a payload with the given exp and a
     * fixed subject, and a placeholder third part.
     */
    private fun jwt(exp: Long): String {
        fun part(json: String) = Base64.getUrlEncoder().withoutPadding().encodeToString(json.toByteArray())
        return part("""{"alg":"none"}""") + "." + part("""{"exp":$exp,"sub":"user-1"}""") + ".sig"
    }
}
