package fi.pridarel.authentication

import android.content.Context
import app.auth.DefaultAuthService
import app.auth.PreferenceSessionStore
import app.auth.SessionRefresher
import app.auth3.SubmitResult
import app.backend.BackendProfiles
import app.briveria.BriveRiaApi
import app.briveria.OvpTokenRefresher
import app.identity.AuthenticationRepositoryModule
import app.identity.IdentityApiModule
import app.analytics.ApiKeys
import app.logger.LoggerService
import com.google.gson.Gson
import com.google.gson.JsonParser
import exception.AuthException
import fi.pridarel.core.authentication.AuthStateStore
import fi.pridarel.core.authentication.AuthenticationHelper
import fi.pridarel.ruutu2.views.auth.codeloginsubmit.CodeLoginViewModel
import ruutu.player.AppSession
import ruutu.player.RuutuEnvOptions
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import stubs.backend.Backend

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LoginTest {
    private val backend = Backend(0, Backend.defaultDataDir()).start()
    private val context = RuntimeEnvironment.getApplication().apply {
        shadowOf(packageManager).getInternalMutablePackageInfo(packageName).versionName = "1.0"
    }
    private val session = PreferenceSessionStore(context)
    private val account = AuthStateStore(session, context)
    private val env = AppSession(RuutuEnvOptions(ApiKeys("", "", "", "", "", "op"), context, session), account, profile(backend.baseUrl()), loggerService())
    private val http = OkHttpClient()
    private val briveRiaApi = Retrofit.Builder().baseUrl(backend.baseUrl() + "auth/").client(http)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create())
        .build().create(BriveRiaApi::class.java)
    private val repository = AuthenticationRepositoryModule.createAuthenticationRepository(
        IdentityApiModule.createIdentityApiV2(http, Gson(), env), briveRiaApi, env
    )

    @After
    fun close() = backend.close()

    @Test
    fun loginStartsTheSession() {
        runBlocking { repository.login("testi@example.com", "salasana1") }

        assertTrue(account.isLoggedIn)
        assertEquals("testi@example.com", account.status.email)
        assertTrue(account.briveRiaToken.isValid())
    }

    @Test
    fun wrongPasswordIsRefusedWithTheServersErrorCode() {
        val e = assertThrows(AuthException::class.java) {
            runBlocking { repository.login("testi@example.com", "salasana2") }
        }

        // No screen ErrorCode carries this code, so the login screen shows its unknown error.
        assertEquals("invalid_credentials", e.errorCode)
        assertFalse(account.isLoggedIn)
    }

    @Test
    fun tvCodeIsAcceptedOnceThenRefused() {
        runBlocking { repository.login("testi@example.com", "salasana1") }
        val authService = DefaultAuthService(IdentityApiModule.createIdentityApi(http, Gson(), env), briveRiaApi, env)
        val helper = AuthenticationHelper().apply {
            setReAuthenticator(SessionRefresher(account, session, OvpTokenRefresher(briveRiaApi, "op", "ruutu"), authService))
        }
        val codeLogin = CodeLoginViewModel(helper, authService)
        val code = tvCode()

        assertEquals(SubmitResult.SUBMIT_SUCCESSFUL, codeLogin.submitCode(code).blockingGet())
        assertEquals(SubmitResult.INCORRECT_CODE, codeLogin.submitCode(code).blockingGet())
    }

    /** The code a TV asks for and shows. */
    private fun tvCode(): String {
        val request = Request.Builder().url(backend.baseUrl() + "fenravo/identity/v1/activation/code").post("".toRequestBody()).build()
        return http.newCall(request).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject["code"].asString }
    }

    private fun profile(url: String) =
        BackendProfiles.createBackendProfile(BackendProfiles.Variant.Ruutu).copy(fenravoApiUrl = url + "fenravo/")

    private fun loggerService() = Retrofit.Builder().baseUrl(backend.baseUrl()).build().create(LoggerService::class.java)
}
