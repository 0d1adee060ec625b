/*
 * Checks that opening the sport filter is logged to Firebase Analytics as an event carrying the
 * name of the page tracked before it. RecordingFirebaseAnalytics shadows the analytics package, so
 * each logged event is kept in a list the test can read.
 */
package app.browsing

import android.app.Activity
import app.analytics.RecordingFirebaseAnalytics
import app.analytics.RecordingFirebaseAnalytics.Companion.events
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, shadows = [RecordingFirebaseAnalytics::class],
    instrumentedPackages = ["com.google.firebase.analytics"])
class ScreenTrackerTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Before
    fun init() = RecordingFirebaseAnalytics.initAnalytics(activity.applicationContext)

    @Test
    fun sportFilterIsAnEventOnTheTrackedPage() {
        ScreenTracker().onActivityReady(activity, Page("Urheilu"))
        // This is a second, fresh ScreenTracker, so the assertion holds only if the page set
        // through the first one outlives that instance.
        ScreenTracker().onActivityReady(activity, SportFilterScreen)

        val (name, params) = events.last()
        assertEquals("sports_filter_open", name)
        assertEquals("Urheilu", params.getString("page_name"))
    }
}
