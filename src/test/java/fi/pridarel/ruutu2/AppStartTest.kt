package fi.pridarel.ruutu2

import fi.pridarel.ruutu2.AppDriver.texts
import fi.pridarel.ruutu2.AppDriver.views
import fi.pridarel.ruutu2.AppDriver.waitFor
import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.Button
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import fi.pridarel.ruutu2.views.browsing.MainActivity
import app.analytics.PreferenceKey
import app.analytics.RecordingFirebaseAnalytics
import com.adobe.marketing.mobile.Edge
import app.logging.CrashlyticsTree
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import timber.log.Timber
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class, shadows = [RecordingFirebaseAnalytics::class],
    instrumentedPackages = ["com.google.firebase.analytics"])
class AppStartTest {
    private fun idleUntil(done: () -> Boolean) {
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); if (!done()) Thread.sleep(100) }
    }

    private val app = RuntimeEnvironment.getApplication()

    /** Starts the launcher's activity, as the app's icon does. */
    private fun launch(): ActivityController<Activity> {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup()
    }

    /** The first start asks consent; accepted, it goes on to the main screen, where the consent platform's "Accept all" is tapped and stored. */
    private fun acceptConsent(): ActivityController<MainActivity> {
        idleUntil { ShadowDialog.getLatestDialog() != null }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup()
        RecordingFirebaseAnalytics.userProperties.clear()
        waitFor { ShadowDialog.getShownDialogs().flatMap { views(it.window!!.decorView) }.firstOrNull { it is Button && it.text == "Accept all" } }.performClick()
        // The consent given reaches Firebase Analytics as user properties
        assertEquals("1", waitFor { RecordingFirebaseAnalytics.userProperties[PreferenceKey.COOKIE_CONSENT_SPAD.key] })
        return main
    }

    @Test
    fun launcherAsksConsentThenMainScreenShowsTheStandInsHomePage() {
        launch()
        val main = acceptConsent().get()
        // the stand-in's first rows: the series and the live broadcasts
        idleUntil { texts(main.window.decorView).containsAll(listOf("Sarjat", "Suorat")) }
        val (event, params) = RecordingFirebaseAnalytics.events.first()
        assertEquals("screen_view" to "Etusivu", event to params.getString("screen_name"))
    }

    @Test
    fun aStartAfterConsentSendsTheExperienceEventThroughTheAdobeStandIn() {
        val sent = Edge.sentEvents().size
        val splash = launch()
        val main = acceptConsent()
        assertEquals(sent, Edge.sentEvents().size) // the first start came to the foreground before the consent

        // The user leaves the app and starts it again: the app comes to the foreground with the consent stored
        listOf(main, splash).forEach { it.pause().stop() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        launch()

        val event = Edge.sentEvents().drop(sent).single()
        assertEquals("ruutu-android", (event.xdmSchema["application"] as Map<*, *>)["name"])
    }

    @Test
    fun releaseBuildSendsLoggedErrorsToTheCrashReporter() {
        assertTrue(Timber.forest().any { it is CrashlyticsTree })
    }
}
