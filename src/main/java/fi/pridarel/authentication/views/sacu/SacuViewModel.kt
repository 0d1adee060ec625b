/*
 * Drives a sign-in screen that offers an SSO web flow plus native Google and Facebook login, and
 * publishes every outcome through one AuthEvent state flow. On creation it fetches the SSO start
 * URL and emits OpenUrl. The screen then passes back either the SSO redirect URI or a provider
 * result. Google and Facebook results are reduced to a token and an email for the social login use
 * case, and SSO redirects give a code and a state to the SSO use case. Both run on the injected
 * dispatcher and end in Dismiss or an Error. initFacebookLogin must run before startFacebookLogin
 * so the shared callback manager already holds the callback.
 */
package fi.pridarel.authentication.views.sacu

import android.content.Context
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import fk.BaseAnalyticsTracker
import auth.LoginAnalytics
import auth.LoginType
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import exception.AuthException
import fi.pridarel.authentication.domain.usecase.SacuUseCases
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import timber.log.Timber
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task

class SacuViewModel(
    private val sacuUseCases: SacuUseCases,
    private val pridarelEnv: BaseAnalyticsTracker,
    private val ioDispatcher: CoroutineDispatcher
) : ViewModel() {

    /**
     * Holds Cancel until loadStartUrl or a login result replaces it.
     */
    private val uiState = MutableStateFlow<AuthEvent>(AuthEvent.Cancel)
    val state: StateFlow<AuthEvent> = uiState.asStateFlow()

    /**
     * Built on first use and then reused, so the callback registered in initFacebookLogin and the
     * login started in startFacebookLogin share one manager.
     */
    private val callbackManager: CallbackManager by lazy(CallbackManagerFactory)

    /**
     * Starting the fetch here lets the first OpenUrl arrive without the screen asking for it.
     */
    init {
        loadStartUrl()
    }

    private val facebookCallback = object : FacebookCallback<LoginResult> {

        override fun onSuccess(result: LoginResult) {
            requestFacebookEmail(result)
        }

        override fun onError(error: FacebookException) {
            Timber.e(error, "Fb callback login failed.")
            uiState.value = AuthEvent.Error(AuthEvent.Error.ErrorCode.FB_LOGIN_FAILED)
        }

        // A cancelled login only logs and leaves the current state as it was.
        override fun onCancel() {
            Timber.d("Fb callback login cancelled.")
        }
    }

    val baseUrl: String
        get() = pridarelEnv.getBackendProfile().fenravoApiUrl

    fun handleGoogleResult(signInTask: Task<GoogleSignInAccount>?) {
        Timber.d("Activity result: $signInTask")
        // Any throw here is reported as GOOGLE_LOGIN_FAILED, such as the ApiException from
        // getResult or a null account or token hitting !!. Only a missing email gets its own code.
        if (signInTask != null) kotlin.runCatching {
            val account = signInTask.getResult(ApiException::class.java)!!
            val token = account.idToken!!
            val email = account.email
            if (null == email) {
                Timber.e("Google login failed. Email is null.")
                uiState.value = AuthEvent.Error(AuthEvent.Error.ErrorCode.GOOGLE_NO_EMAIL)
            } else {
                authorizeSocialLogin(LoginType.GOOGLE, token, email)
            }
        }.onFailure {
            Timber.e(it, "Google login failed.")
            uiState.value = AuthEvent.Error(AuthEvent.Error.ErrorCode.GOOGLE_LOGIN_FAILED)
        }
        else {
            uiState.value = AuthEvent.Error(AuthEvent.Error.ErrorCode.GOOGLE_LOGIN_FAILED)
        }
    }

    fun initFacebookLogin(context: Context) {
        FacebookSdk.setAutoInitEnabled(true)
        FacebookSdk.sdkInitialize(context)
        // Logging out before registering drops any earlier Facebook session, so each login starts
        // without it.
        LoginManager.getInstance().logOut()
        LoginManager.getInstance().registerCallback(
            callbackManager,
            facebookCallback
        )
    }

    fun startFacebookLogin(activity: AppCompatActivity) {
        LoginManager.getInstance().logInWithReadPermissions(
            activity,
            callbackManager,
            listOf("public_profile", "email")
        )
    }

    fun handleSsoRedirect(uri: Uri) {
        handleSsoLogin(uri)
    }

    fun showLoading() {
        uiState.value = AuthEvent.Back
    }

    fun showUnknownError() {
        uiState.value = AuthEvent.Error(AuthEvent.Error.ErrorCode.UNKNOWN)
    }

    fun unregisterFacebookCallback() {
        LoginManager.getInstance().unregisterCallback(callbackManager)
    }

    /**
     * A failed fetch yields Back rather than an Error event.
     */
    private fun loadStartUrl() = viewModelScope.launch(ioDispatcher) {
        runCatching {
            sacuUseCases.getSsoUrl()
        }.onSuccess { startUrl ->
            Timber.d("SSO start url: $startUrl")
            uiState.emit(AuthEvent.OpenUrl(startUrl))
        }.onFailure { e ->
            Timber.e(e, "SSO url update failed.")
            uiState.emit(AuthEvent.Back)
        }
    }

    /**
     * A redirect missing the code or state query parameter throws at !! and is then reported like
     * any failed login.
     */
    private fun handleSsoLogin(uri: Uri) = viewModelScope.launch(ioDispatcher) {
        runCatching {
            val code = uri.getQueryParameter("code")!!
            val state = uri.getQueryParameter("state")!!
            sacuUseCases.loginSSO(code, state)
        }.onSuccess {
            uiState.emit(AuthEvent.Dismiss)
            Timber.d("Generating account Success.")
        }.onFailure { e ->
            Timber.e(e, "Generating account failed.")
            reportLoginError(e)
        }
    }

    /**
     * Logs the exception message to analytics, or "Login failed." when it has none. It then maps
     * an AuthException's errorCode to the ErrorCode entry whose error equals it. An unmatched
     * errorCode, a null errorCode or a non-AuthException all give UNKNOWN.
     */
    private fun reportLoginError(e: Throwable) {
        LoginAnalytics.logLoginFailure(e.message ?: "Login failed.")
        uiState.value = AuthEvent.Error(
            if (e is AuthException) {
                e.errorCode?.let { errorCode ->
                    AuthEvent.Error.ErrorCode.values().find { it.error == errorCode } ?: AuthEvent.Error.ErrorCode.UNKNOWN
                } ?: AuthEvent.Error.ErrorCode.UNKNOWN
            } else {
                AuthEvent.Error.ErrorCode.UNKNOWN
            }
        )
    }

    /**
     * Shared by the Google and Facebook paths: success emits Dismiss and failure goes through
     * reportLoginError.
     */
    private fun authorizeSocialLogin(authType: LoginType, accessToken: String, email: String) =
        viewModelScope.launch(ioDispatcher) {
            runCatching {
                sacuUseCases.loginSocial(authType, accessToken, email)
            }.onSuccess {
                uiState.emit(AuthEvent.Dismiss)
                Timber.d("Generating account with $authType: Success.")
            }.onFailure { e ->
                Timber.e(e, "Generating account with $authType: Failure.")
                reportLoginError(e)
            }
        }

    /**
     * Asks the Graph API for only the email field. A null response object or a missing email
     * throws inside runCatching and ends as FB_NO_EMAIL instead of reaching the social login.
     */
    private fun requestFacebookEmail(b: LoginResult) {
        val request = GraphRequest.newMeRequest(
            b.accessToken
        ) { jsonObject, _ ->
            runCatching {
                val emailStr = jsonObject?.getString("email")
                emailStr!!
                authorizeSocialLogin(LoginType.FB, b.accessToken.token, emailStr)
            }.onFailure { e ->
                Timber.e(e, "Fb email request failed.")
                uiState.value = AuthEvent.Error(AuthEvent.Error.ErrorCode.FB_NO_EMAIL)
            }
        }

        request.parameters.putString("fields", "email")
        request.executeAsync()
    }

    /**
     * Supplies the lazy initializer for callbackManager as a function object.
     */
    private object CallbackManagerFactory : () -> CallbackManager {
        override fun invoke() = CallbackManager.Factory.create()
    }
}
