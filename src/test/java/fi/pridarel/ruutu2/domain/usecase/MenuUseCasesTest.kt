/*
 * Checks that MenuUseCases turns a fetched menu into items carrying the user's initials and unread
 * count. It builds the real AppSession, DeviceRegistration and StructureApiRepository over
 * in-memory fakes. The session's status lives in a local variable that the AuthSession object
 * reads and writes, so every component built on it sees one state. The notification registration
 * is started and fed one message before the use cases are made.
 */
package fi.pridarel.ruutu2.domain.usecase

import app.analytics.ApiKeys
import app.auth3.AuthenticationStatus
import app.auth3.FenravoToken
import app.backend.BackendProfiles
import app.menu.DefaultMenuItem
import app.menu.MenuState
import app.menu.Separator
import fi.pridarel.browsing.structure.StructureApiRepository
import fi.pridarel.core.authentication.AuthSession
import fi.pridarel.core.authentication.AuthStateStore
import fi.pridarel.core.authentication.AuthenticationHelper
import fi.pridarel.core.briveria.BriveRiaToken
import fi.pridarel.core.gatling.v2.Action
import fi.pridarel.core.gatling.v2.FunctionAction
import fi.pridarel.core.gatling.v2.Item
import fi.pridarel.core.gatling.v2.Label
import fi.pridarel.core.gatling.v2.MenuItems
import fi.pridarel.core.gatling.v2.MenuResponse
import fi.pridarel.core.gatling.v2.PageAction
import fi.pridarel.core.gatling.v2.RequestParameters
import fi.pridarel.notifications.domain.MessageEnvelope
import fi.pridarel.ruutu2.common.notifications.DeviceRegistration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import mediaapi.AppConfigApi
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ruutu.player.AppSession
import ruutu.player.RuutuEnvOptions
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MenuUseCasesTest {
    /**
     * Builds a JDK dynamic proxy for T, so T must be an interface. Every call on it returns
     * answer(methodName) and ignores the arguments; with no answer given, each call returns null.
     */
    private inline fun <reified T> fake(noinline answer: (String) -> Any? = { null }): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, _ -> answer(m.name) } as T

    /**
     * Uses the id as both the item's id and its label text, so the label assertions below read
     * ids. Only the paid item is given a roles list.
     */
    private fun item(id: String, action: Action, roles: List<String>? = null) = Item(
        action, emptyList(), false, id, Label(text = id), "primary", null, roles)

    @Test
    fun menuShowsTheUsersItemsWithNameAndUnreadCountOnProfile() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        // Sets a version name on Robolectric's package info in place, before any object below is
        // built.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).versionName = "1.0"
        // The name's two words give the initials AS that the profile item is expected to show.
        var stored = AuthenticationStatus(FenravoToken.empty, BriveRiaToken.createEmpty(), name = "anna smith")
        // save and clear write back into the local variable, so AppSession and AuthStateStore,
        // both built on this object, read one status.
        val session = object : AuthSession {
            override fun load() = stored
            override fun save(status: AuthenticationStatus) { stored = status }
            override fun clear() { stored = AuthenticationStatus.empty }
        }
        val tracker = AppSession(RuutuEnvOptions(ApiKeys("", "", "", "", "", ""), context, session), AuthStateStore(session, context),
            BackendProfiles.createBackendProfile(BackendProfiles.Variant.Ruutu), fake())
        val items = listOf(item("profile", FunctionAction("profile_menu")), item("paid", PageAction("1"), listOf("Subscribed_User")), item("home", PageAction("200")))
        // Every AppConfigApi method answers with a MenuResponse, but only fetchMenu's carries the
        // three items; the rest carry an empty list.
        val api = fake<AppConfigApi> { MenuResponse(MenuItems("", emptyList(), if (it == "fetchMenu") items else emptyList(), "", RequestParameters("", "", false))) }
        // start runs before handleMessage, so the message below reaches a started registration.
        val notifications = DeviceRegistration(tracker, fake(), AuthenticationHelper()).apply { start() }
        // One message marked UNREAD is expected to make the profile item's indicator text 1.
        notifications.handleMessage(MessageEnvelope(null, "", "c1", "UNREAD", null))
        val useCases = MenuUseCases(StructureApiRepository(api), notifications, tracker)

        // Takes the first emission of the enriched flow and keeps only DefaultMenuItem entries,
        // dropping separators.
        val menu = useCases.enrichMenu(useCases.getMenu()).first().filterIsInstance<DefaultMenuItem>()

        // The paid item, the only one with a roles list, is expected nowhere, while profile and
        // home are expected three times in order.
        assertEquals(listOf("profile", "home", "profile", "home", "profile", "home"), menu.map { it.label?.text })
        assertEquals(listOf("AS", "1"), listOf(menu[0].initials, menu[0].indicatorText))
        // A loading state is expected to enrich to a single separator and no items.
        assertEquals(listOf(Separator), useCases.enrichMenu(MenuState.Loading).first())
    }
}
