/*
 * Drives the app's login flows under Robolectric against the backend served by StandInApp: the web
 * login page, token renewal at start and before playback, TV code activation, and logout. Most
 * tests begin with submitLoginPage. It waits for the login WebView to load a URL, posts the form
 * to that URL through OkHttp, and hands any authorized redirect in the answer back to the app's
 * WebViewClient. The tests then read session state from the account held by the app component.
 * expireOvpToken rewrites that stored state to push the app into a renewal.
 */
package fi.pridarel.ruutu2.views.auth

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.view.KeyEvent
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.widget.Button
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import fi.pridarel.ruutu2.views.browsing.MainActivity
import fi.pridarel.ruutu2.views.capi.nav.NavViewModel
import app.auth3.AuthenticationStatus
import com.thirdpresence.ruutu.R
import fi.pridarel.core.briveria.BriveRiaToken
import fi.pridarel.authentication.views.sacu.SacuWebView
import fi.pridarel.ruutu2.RuutuApplication
import fi.pridarel.ruutu2.StandInApp
import fi.pridarel.ruutu2.ComposeScreens
import fi.pridarel.ruutu2.ComposeScreens.clickText
import fi.pridarel.ruutu2.ComposeScreens.find
import fi.pridarel.ruutu2.ComposeScreens.idleUntil
import fi.pridarel.ruutu2.ComposeScreens.texts
import fi.pridarel.ruutu2.views.auth.codeloginsubmit.CodeLoginSubmitActivity
import fi.pridarel.ruutu2.views.player.PlayerActivity
import fi.pridarel.ruutu2.views.splash.RuutuSplashActivity
import app.video.Programme
import kotlinx.coroutines.runBlocking
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import playback.ContentType
import playback.PlaybackAccessResult
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class AuthTest {
    /**
     * Redirects are left unfollowed, so each call returns the server's own status code and body.
     */
    private val http = OkHttpClient.Builder().followRedirects(false).build()
    /**
     * Declared as a getter, so each read fetches the account from the app component current at
     * that moment instead of one captured at construction.
     */
    private val account get() = RuutuApplication.appComponent().pridarelEnv.getAccount()

    @Before
    fun freshFrames() = ComposeScreens.freshFrames()

    /** Opens the login screen and fills its web page's form as the WebView would; returns the screen and the page's answer. */
    private fun submitLoginPage(password: String, intent: Intent? = null): Pair<Activity, String> {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val activity = Robolectric.buildActivity(AuthActivity::class.java, intent).setup().get()
        var webView: SacuWebView? = null
        // Polls until the decor view holds a SacuWebView whose shadow has recorded a loaded URL.
        // The lambda assigns webView as a side effect, so the view found on the last pass is the
        // one used below.
        idleUntil { webView = find(activity.window.decorView, SacuWebView::class.java); webView?.let { shadowOf(it).lastLoadedUrl } != null }
        val pageUrl = shadowOf(webView!!).lastLoadedUrl
        val form = FormBody.Builder().add("username", "testi@example.com").add("password", password).add("state", "s1").build()
        // Posts the form straight to the page URL, as the page's own form would, and keeps the
        // whole body as text for the regex and the caller.
        val page = http.newCall(Request.Builder().url(pageUrl).post(form).build()).execute().use { it.body!!.string() }
        Regex("url=(authorized\\?[^\"]+)").find(page)?.let { redirect ->
            val url = pageUrl.substringBeforeLast('/') + "/" + redirect.groupValues[1]
            // Hands the URL to the app's WebViewClient as a main-frame redirect, the path through
            // which the app picks up the authorized result.
            shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, request(url))
        }
        idleUntil { activity.isFinishing }
        return activity to page
    }

    /**
     * Minimal request for shouldOverrideUrlLoading: a main-frame GET redirect with no gesture and
     * no headers.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = true
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun loginOnTheWebPageSetsTheSessionAndAuthorisedCallsSucceed() {
        val (activity, _) = submitLoginPage("salasana1")

        // The login screen is expected to finish with result code 30, the same value
        // PlayFromMainScreenTest passes back after its own login.
        assertEquals(30, shadowOf(activity).resultCode)
        assertTrue(account.isLoggedIn)
        assertEquals("testi@example.com", account.briveRiaToken.email)
        // Calls the identity me endpoint with the stored session's Authorization header. A 200
        // shows the server accepts that session.
        val me = Request.Builder().url(StandInApp.backend.baseUrl() + "fenravo/identity/v1/me")
            .header("Authorization", account.sessionToken.authorizationHeader).build()
        assertEquals(200, http.newCall(me).execute().use { it.code })
    }

    @Test
    fun wrongPasswordIsRefusedOnThePageAndTheScreenStaysOpen() {
        val (activity, page) = submitLoginPage("salasana2")

        // Passing page as the message prints the whole answer if the refusal text is missing.
        assertTrue(page, "Väärä sähköposti tai salasana." in page)
        assertFalse(activity.isFinishing)
        assertFalse(account.isLoggedIn)
    }

    /** An hour later: the OVP token has expired (the app reads only its claims; the stand-in never sees this one). */
    private fun expireOvpToken() {
        // Builds a claims segment as unpadded base64url of a JSON object whose exp is one hour
        // before now in epoch seconds. For example, now = 1 000 000 s gives exp = 996 400. The
        // header and signature segments around it are fixed text.
        val claims = Base64.getUrlEncoder().withoutPadding().encodeToString("""{"exp":${System.currentTimeMillis() / 1000 - 3600}}""".toByteArray())
        // Keeps the session token and replaces only the BriveRia token. The account therefore
        // stays logged in while its BriveRia token carries a past exp.
        account.update(AuthenticationStatus(account.sessionToken, BriveRiaToken("e30.$claims.sig", "")))
    }

    @Test
    fun appStartRenewsTheStoredLogin() {
        submitLoginPage("salasana1")
        expireOvpToken()
        // Starting the splash screen is what triggers the renewal. The wait ends once the token
        // reports valid again.
        Robolectric.buildActivity(RuutuSplashActivity::class.java).setup()
        idleUntil { account.briveRiaToken.isValid() }

        assertTrue(account.isLoggedIn)
        assertTrue(account.briveRiaToken.isValid())
    }

    @Test
    fun expiredTokenIsRefreshedBeforePlayback() {
        submitLoginPage("salasana1")
        expireOvpToken()
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // Gives the active network the internet capability before the rights check runs.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })

        // blockingFirst waits for the first emitted result. Granted is expected only once the
        // expired token has been renewed.
        val access = RuutuApplication.getEnv().playbackRightsManager
            .checkPlaybackAccess("1001", ContentType.VIDEO, true).blockingFirst()

        assertEquals(PlaybackAccessResult.Granted, access)
        assertTrue(account.briveRiaToken.isValid())
    }

    /**
     * Types one character into each child EditText of the code row, index for index, so the code
     * can be no longer than the row has boxes. Submission counts as done as soon as any toast
     * appears.
     */
    private fun submitCode(code: String): Activity {
        val activity = Robolectric.buildActivity(CodeLoginSubmitActivity::class.java).setup().get()
        val boxes = activity.findViewById<ViewGroup>(R.id.codelogin_code)
        code.forEachIndexed { i, c -> (boxes.getChildAt(i) as EditText).setText(c.toString()) }
        activity.findViewById<Button>(R.id.codelogin_submit_btn).performClick()
        idleUntil { ShadowToast.getLatestToast() != null }
        return activity
    }

    @Test
    fun codeShownOnATvIsAcceptedOnceThenRefused() {
        submitLoginPage("salasana1")
        // An empty POST to the activation endpoint has the server issue a TV code. The regex takes
        // the digits of the code field from the JSON answer.
        val tvCode = http.newCall(Request.Builder().url(StandInApp.backend.baseUrl() + "fenravo/identity/v1/activation/code")
            .post("".toRequestBody()).build()).execute().use { Regex("\"code\":\"(\\d+)\"").find(it.body!!.string())!!.groupValues[1] }

        assertTrue(submitCode(tvCode).isFinishing)
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.codelogin_thank_you), ShadowToast.getTextOfLatestToast())
        // Clears the toast record, so the second submitCode waits for a new toast instead of
        // returning on the first one.
        ShadowToast.reset()
        // The same code submitted a second time is refused: the screen stays open and shows the
        // invalid-code message.
        assertFalse(submitCode(tvCode).isFinishing)
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.code_login_invalid_code), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aHardwareKeyboardTypesTheCodeIntoTheBoxesAndEnterSubmitsIt() {
        val activity = Robolectric.buildActivity(CodeLoginSubmitActivity::class.java).setup().get()
        val boxes = activity.findViewById<ViewGroup>(R.id.codelogin_code)
        boxes.getChildAt(0).requestFocus()
        // Maps each digit to its key code by offset from KEYCODE_0 (for example, '3' gives
        // KEYCODE_0 + 3 = KEYCODE_3) and then appends ENTER. findFocus is read again for every key
        // because focus moves on to the next box as the boxes fill.
        for (key in "123456".map { KeyEvent.KEYCODE_0 + (it - '0') } + KeyEvent.KEYCODE_ENTER) {
            // to the focused box, as the window hands a key on (the paused frames leave the row unmeasured)
            boxes.findFocus().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, key))
            boxes.findFocus().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, key))
        }
        assertEquals("123456", (0 until 6).joinToString("") { (boxes.getChildAt(it) as EditText).text })
        idleUntil { ShadowToast.getLatestToast() != null }
        // submitted: the phone isn't logged in, so the code is refused
        assertEquals(activity.getString(R.string.code_login_error_1), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun playableWaitingForTheLoginPlaysAfterIt() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        AuthActivity.start(main)
        // The login screen carries the free episode the logged-out user tried to play, and hands it back with its result.
        val episode = runBlocking { RuutuApplication.getEnv().dynamicGatlingApiRepository.getEpisodeSuspend("1004") }
        // Reuses the intent AuthActivity.start sent for a result and adds the episode as the
        // playable extra, so the login screen is built as the main screen launched it.
        val login = shadowOf(main).nextStartedActivityForResult
        val (auth, _) = submitLoginPage("salasana1", Intent(login.intent).putExtra("playable", episode))
        // Delivers the login screen's actual result code and intent back to the main screen, which
        // then starts the player for the carried episode.
        shadowOf(main).receiveResult(login.intent, shadowOf(auth).resultCode, shadowOf(auth).resultIntent)

        idleUntil { shadowOf(main).peekNextStartedActivity() != null }
        val player = shadowOf(main).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, player?.component?.className)
        // Compares by readyVideoId, because the extra comes back as a separately deserialized
        // Programme.
        assertEquals(episode.readyVideoId, (player.getSerializableExtra(PlayerActivity.EXTRA_PLAYABLE) as Programme).readyVideoId)
    }

    @Test
    fun logoutFromTheProfileMenuClearsTheSession() {
        submitLoginPage("salasana1")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ViewModelProvider(main)[NavViewModel::class.java].handleFunction("profile_menu") // the drawer's profile entry
        val logOut = main.getString(R.string.profile_menu_log_out_text)
        // Logged in, the menu shows the session's account.
        idleUntil { "testi@example.com" in texts(main.window.decorView) }
        assertTrue("testi@example.com" in texts(main.window.decorView))
        // Retried until the log-out text can be clicked. runCatching turns each failed attempt
        // into another pass of idleUntil.
        idleUntil { runCatching { clickText(main.window.decorView, logOut) }.isSuccess }
        idleUntil { !account.isLoggedIn }

        assertFalse(account.isLoggedIn)
    }
}

