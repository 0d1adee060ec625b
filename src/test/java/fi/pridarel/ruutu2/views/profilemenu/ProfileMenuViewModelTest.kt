package fi.pridarel.ruutu2.views.profilemenu

import app.analytics.ApiKeys
import app.auth3.AuthenticationStatus
import app.auth3.FenravoToken
import app.backend.BackendProfiles
import authrepo.AuthRepository
import fi.pridarel.authentication.domain.usecase.LogOutUseCase
import fi.pridarel.core.authentication.AuthSession
import fi.pridarel.core.authentication.AuthStateStore
import fi.pridarel.core.authentication.AuthenticationHelper
import fi.pridarel.core.briveria.BriveRiaToken
import fi.pridarel.ruutu2.common.notifications.DeviceRegistration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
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
class ProfileMenuViewModelTest {
    private inline fun <reified T> fake(noinline call: (String) -> Unit = {}): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, _ -> call(m.name); null } as T

    @Test
    fun menuShowsTheSessionsLoginStateAndLogsOut() {
        val context = RuntimeEnvironment.getApplication()
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).versionName = "1.0"
        var stored = AuthenticationStatus.empty
        val session = object : AuthSession {
            override fun load() = stored
            override fun save(status: AuthenticationStatus) { stored = status }
            override fun clear() { stored = AuthenticationStatus.empty }
        }
        val account = AuthStateStore(session, context)
        val tracker = AppSession(RuutuEnvOptions(ApiKeys("", "", "", "", "", ""), context, session), account,
            BackendProfiles.createBackendProfile(BackendProfiles.Variant.Ruutu), fake())
        val logOut = LogOutUseCase(fake<AuthRepository> { if (it == "logout") account.logOut() }, tracker)
        val viewModel = ProfileMenuViewModel(tracker, ThemeSettingsProvider(context), logOut, CoroutineScope(Dispatchers.Unconfined), DeviceRegistration(tracker, fake(), AuthenticationHelper()))
        val loggedIn = viewModel.isUserLoggedIn.test()

        account.update(AuthenticationStatus(FenravoToken("user-token", ""), BriveRiaToken.createEmpty()))
        viewModel.logOut()

        loggedIn.assertValues(false, true, false)
    }
}
