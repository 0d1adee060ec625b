package fi.pridarel.ruutu2

import fi.pridarel.ruutu2.AppDriver.texts
import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import fi.pridarel.ruutu2.views.browsing.MainActivity
import app.analytics.RecordingFirebaseAnalytics
import app.logging.CrashlyticsTree
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class, shadows = [RecordingFirebaseAnalytics::class],
    instrumentedPackages = ["com.google.firebase.analytics"])
class AppStartTest {
    private fun idleUntil(done: () -> Boolean) {
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); if (!done()) Thread.sleep(100) }
    }

    @Test
    fun launcherAsksConsentThenMainScreenShowsTheStandInsHomePage() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup()
        idleUntil { ShadowDialog.getLatestDialog() != null }

        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        idleUntil { "Kotikatu" in texts(main.window.decorView) }
        val shown = texts(main.window.decorView)
        assertTrue(shown.toString(), "Sarjat" in shown && "Kotikatu" in shown)
        val (event, params) = RecordingFirebaseAnalytics.events.first()
        assertEquals("screen_view" to "Etusivu", event to params.getString("screen_name"))
    }

    @Test
    fun releaseBuildSendsLoggedErrorsToTheCrashReporter() {
        assertTrue(Timber.forest().any { it is CrashlyticsTree })
    }
}
