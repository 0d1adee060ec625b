/*
 * Verifies which Firebase events EventTracker logs, reading each logged name and bundle back from
 * the recording shadow. The click test expects one grid click to produce three events in a set
 * order, then checks the first event's parameters. The view test expects two views of the same
 * grid to be logged only once.
 */
package analytics2

import app.analytics.RecordingFirebaseAnalytics
import app.analytics.RecordingFirebaseAnalytics.Companion.events
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, shadows = [RecordingFirebaseAnalytics::class],
    instrumentedPackages = ["com.google.firebase.analytics"])
class EventTrackerTest {
    /**
     * Running initAnalytics before each test clears the recorded events, so assertions see only
     * that test's events.
     */
    @Before
    fun init() = RecordingFirebaseAnalytics.initAnalytics(RuntimeEnvironment.getApplication())

    @Test
    fun cardClickLogsGridContainerAndContentEvents() {
        EventTracker("Frontpage grid").trackClick(
            AnalyticsListener.ClickEvent.Grid("Uutiset", "Jatka katsomista", "video_episode", "rec-1"),
        )

        assertEquals(listOf("frontpage_grid_click", "resume_watching_click", "episode_open_click"), events.map { it.first })
        val click = events.first().second
        assertEquals("Jatka katsomista", click.getString("grid_title"))
        assertEquals("Uutiset", click.getString("content_title"))
        assertEquals("rec-1", click.getString("surf_recid"))
    }

    @Test
    fun gridViewIsLoggedOnce() {
        val tracker = EventTracker("Content grid")
        repeat(2) { tracker.trackView(AnalyticsListener.ViewEvent.Grid("Elokuvat", null)) }

        assertEquals(listOf("content_grid_view"), events.map { it.first })
    }
}
