/*
 * Checks that a purchase recorded on StandInApp.backend appears on the subscriptions screen with
 * its end date. The local texts helper flushes pending Compose snapshot changes. It then walks
 * each Compose root in the window through its unmerged semantics tree and collects every node's
 * Text values, so waitFor can poll until both lines appear.
 */
package fi.pridarel.ruutu2.views.subscriptions

import android.content.Intent
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import fi.pridarel.ruutu2.AppDriver.logIn
import fi.pridarel.ruutu2.AppDriver.views
import fi.pridarel.ruutu2.AppDriver.waitFor
import fi.pridarel.ruutu2.StandInApp
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class SubscriptionsTest {
    private fun texts(screen: SubscriptionsActivity): List<String> {
        fun nodes(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap(::nodes)
        // Pushes pending global snapshot changes, so the semantics read below show the latest
        // state.
        Snapshot.sendApplyNotifications()
        return views(screen.window.decorView).filterIsInstance<ViewRootForTest>().flatMap { nodes(it.semanticsOwner.unmergedRootSemanticsNode) }
            .flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
    }

    @Test
    fun subscriptionIsListedWithItsRenewalDateInFinnishTime() {
        StandInApp.backend.recordPurchase("toinen@example.com", "ruutu_plus") // the stand-in renews it in 30 days
        logIn("toinen@example.com", "salasana2")
        // Now plus 30 × 86400 s, formatted as dd.MM.yyyy in Helsinki time. At 23:30 UTC the date
        // is already the next day there.
        val renewal = DateTimeFormatter.ofPattern("dd.MM.yyyy").withZone(ZoneId.of("Europe/Helsinki")).format(Instant.now().plusSeconds(30 * 86400))

        // as the profile menu's "Tilaukset" starts it
        val screen = Robolectric.buildActivity(SubscriptionsActivity::class.java, Intent(RuntimeEnvironment.getApplication(), SubscriptionsActivity::class.java)).setup()

        waitFor { texts(screen.get()).takeIf { "Tilaus: ruutu_plus" in it && "Päättyy $renewal" in it } }
        // Ends the screen's lifecycle within this test.
        screen.pause().stop().destroy()
    }
}
