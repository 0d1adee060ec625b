/*
 * Drives the profile-related screens under Robolectric with StandInApp as the application, and
 * checks the intents each action starts and the text read back from views and Compose semantics.
 * Each test builds its own activity and waits with idleUntil until the screen settles. It then
 * acts through clickText or view clicks. One test builds a new Dagger component by hand to see
 * what the debug menu's stored choices do to the next process. Another sets ReviewPrompter's
 * counters directly and looks for its dialog through ShadowDialog.
 */
package fi.pridarel.ruutu2.views.profilemenu

import analytics.AnalyticsPreferences
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import app.backend.BackendProfiles
import com.thirdpresence.ruutu.R
import dagger.hilt.android.internal.modules.ApplicationContextModule
import fi.pridarel.ruutu2.AppDriver
import fi.pridarel.ruutu2.ComposeScreens
import fi.pridarel.ruutu2.ComposeScreens.clickText
import fi.pridarel.ruutu2.ComposeScreens.idleUntil
import fi.pridarel.ruutu2.ComposeScreens.nodes
import fi.pridarel.ruutu2.ComposeScreens.texts
import fi.pridarel.ruutu2.DaggerAppComponent
import fi.pridarel.ruutu2.RuutuApplication
import fi.pridarel.ruutu2.StandInApp
import fi.pridarel.ruutu2.views.auth.AuthActivity
import fi.pridarel.ruutu2.views.auth.codeloginsubmit.CodeLoginSubmitActivity
import fi.pridarel.ruutu2.views.browsing.MainActivity
import fi.pridarel.ruutu2.views.notifications.NotificationsCenterActivity
import fi.pridarel.ruutu2.views.profilemenu.advancedsettings.AdvancedSettingsActivity
import fi.pridarel.ruutu2.views.profilemenu.debug.DebugSettingsMenuActivity
import fi.pridarel.ruutu2.views.subscriptions.SubscriptionsActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import review.ReviewPrompter
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit

/** The profile menu (MainActivity's profile target), the screens it opens, the debug menu and the review prompt. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class ProfileMenuTest {
    /**
     * A getter, so each use reads the application of the current Robolectric environment.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun freshFrames() = ComposeScreens.freshFrames()

    @Test
    fun loggedOutMenuOpensTheScreenOfEachEntry() {
        // setup() takes the activity through create, start, resume and visible, so its decor view
        // exists for the view searches below.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val root = main.window.decorView
        // the drawer's profile entry
        val entry = { AppDriver.views(root).lastOrNull { it is TextView && it.text == "Profiili" } }
        // The entry may not exist right after setup, so it is polled. lastOrNull takes the last
        // matching TextView if the label appears more than once.
        idleUntil { entry() != null }
        // The label itself may not be clickable, so this walks from it up the parent chain and
        // clicks the first view that has a click listener. first throws if none has one.
        generateSequence(entry()) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        // The logged-out text is the sign that the menu is showing with no user signed in.
        idleUntil { app.getString(R.string.profile_menu_not_logged_in_text) in texts(root) }
        // peekNextStartedActivity only looks, while nextStartedActivity also removes the intent,
        // so each call returns the intent its own click started.
        fun opens(text: String): Intent? {
            clickText(root, text)
            idleUntil { shadowOf(main).peekNextStartedActivity() != null }
            return shadowOf(main).nextStartedActivity
        }

        // The resource's format is filled with "1.0", so this holds only while the test build
        // reports that version name.
        assertTrue(app.getString(R.string.profile_menu_app_version_text, "1.0") in texts(root))
        assertEquals(AuthActivity::class.java.name, opens(app.getString(R.string.profile_menu_log_in_text))?.component?.className)
        assertEquals(CodeLoginSubmitActivity::class.java.name, opens(app.getString(R.string.profile_menu_log_in_to_device_text))?.component?.className)
        assertEquals(NotificationsCenterActivity::class.java.name, opens(app.getString(R.string.profile_menu_notifications_text))?.component?.className)
        assertEquals(SubscriptionsActivity::class.java.name, opens(app.getString(R.string.profile_menu_subscriptions_text))?.component?.className)
        // The terms entry opens a URL, not an activity, so its intent is compared by data string.
        assertEquals(app.getString(R.string.terms_of_service_url), opens(app.getString(R.string.profile_menu_terms_of_service_text))?.dataString)
        // Settings is an options-menu item, so it is clicked through the shadow, and its intent is
        // read without waiting.
        shadowOf(main).clickMenuItem(R.id.settings)
        assertEquals(AdvancedSettingsActivity::class.java.name, shadowOf(main).nextStartedActivity?.component?.className)
        // Privacy and targeting opens the consent SDK's privacy manager over the menu.
        ShadowDialog.reset()
        // Because the shadow's record was reset just before this click, getLatestDialog can only
        // return a dialog shown after it.
        clickText(root, app.getString(R.string.profile_menu_targeting_text))
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing == true)
    }

    @Test
    fun crashReportToggleIsStoredAndReadBack() {
        val title = app.getString(R.string.settings_allow_crash_reports_title)
        val first = Robolectric.buildActivity(AdvancedSettingsActivity::class.java).setup()
        idleUntil { title in texts(first.get().window.decorView) }
        clickText(first.get().window.decorView, title)
        // Waits until the saved flow's first value is true, so the write has landed before the
        // screen is torn down.
        idleUntil { runBlocking { RuutuApplication.instance.savedData.crashReportsAllowedPreferenceFlow.first() } }
        // Destroying the first screen makes the second one read the value back from storage.
        first.pause().stop().destroy()

        val again = Robolectric.buildActivity(AdvancedSettingsActivity::class.java).setup()
        // The switches: video compatibility mode, then crash reports.
        fun switches() = nodes(again.get().window.decorView).mapNotNull { it.config.getOrNull(SemanticsProperties.ToggleableState) }
        // The size is checked first, so the index 1 lookup cannot go out of range while the screen
        // is still composing.
        idleUntil { switches().size == 2 && switches()[1] == ToggleableState.On }
        // The first switch stays Off, so the click changed only the crash-report setting.
        assertEquals(listOf(ToggleableState.Off, ToggleableState.On), switches())
        again.pause().stop().destroy()
    }

    @Test
    fun debugMenuServiceEnvironmentChangesTheUrlTheClientCalls() {
        val debug = Robolectric.buildActivity(DebugSettingsMenuActivity::class.java).setup()
        val root = debug.get().window.decorView
        idleUntil { "Dev" in texts(root) }
        clickText(root, "Dev") // the first service section: CAPI
        // Waits until the choice is written to AnalyticsPreferences before the menu is left.
        idleUntil { AnalyticsPreferences.getCapiBackendPreference(app) == "Dev" }
        // Leaving the menu restarts the process, whose new component reads the choices: CAPI leaves the stand-in.
        debug.pause().stop() // (not destroyed: onDestroy would end the test's JVM)
        // Builds a new application component over the same application, so its repositories read
        // the stored choices afresh.
        val restarted = DaggerAppComponent.builder().applicationContextModule(ApplicationContextModule(app)).build()
        // runCatching keeps the call's failure as a Result instead of ending the test.
        val call = runCatching { runBlocking { restarted.componentApiRepository.getCapiV2PageSuspend("home", "page", emptyMap()) } }
        val production = BackendProfiles.createBackendProfile(BackendProfiles.Variant.Ruutu).componentApiUrl
        // Walks the cause chain for an UnknownHostException whose message starts with the host of
        // the Ruutu variant's componentApiUrl. The Result's string becomes the failure message.
        assertTrue(call.toString(), generateSequence(call.exceptionOrNull()) { it.cause }.any { it is UnknownHostException && it.message.orEmpty().startsWith(Uri.parse(production).host!!) })
        // The single service change is expected to make the overall choice read "Custom".
        assertEquals("Custom", AnalyticsPreferences.getOverallBackendPreference(app))
        // The structure API still starts with StandInApp.backend's base URL, so only the chosen
        // service moved.
        assertTrue(restarted.pridarelEnv.getBackendProfile().structureApiUrl.startsWith(StandInApp.backend.baseUrl()))
    }

    @Test
    fun reviewPromptShowsOnlyWhenItsRuleSaysSo() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val prompter = ReviewPrompter(main)
        val message = app.getString(R.string.review_app_message)
        // Returns a cancelled AuthActivity result to the main activity, which is where the prompt
        // is expected. It then returns the first showing dialog whose message view holds the
        // review text, or null.
        fun prompt(): Dialog? {
            ShadowDialog.reset()
            AuthActivity.start(main)
            shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
            return ShadowDialog.getShownDialogs().firstOrNull { it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text.toString() == message }
        }
        // Moves the first launch 8 days back and sets the played amount to 240. Run this before
        // each prompt that is expected to show.
        fun usedAWeekAndPlayedFourHours() {
            prompter.setAppFirstLaunched(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8))
            prompter.setContentPlayed(240)
        }

        // The app's start recorded the first launch just now.
        prompter.setContentPlayed(240)
        // Played time alone shows nothing while the first launch is recent.
        assertNull(prompt())
        usedAWeekAndPlayedFourHours()
        (prompt() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Even the negative button records REVIEW_DIALOG_SHOWN_FOR_VERSION in the "ruutu"
        // preferences, and the test waits for that key.
        idleUntil { ReviewPrompter.REVIEW_DIALOG_SHOWN_FOR_VERSION in main.getSharedPreferences("ruutu", 0).all }
        // Once a version.
        usedAWeekAndPlayedFourHours()
        // With the key stored, meeting both thresholds again shows nothing.
        assertNull(prompt())
    }
}
