package fi.pridarel.ruutu2.common.notifications

import app.auth3.AuthenticationStatus
import app.backend.BackendProfiles
import app.analytics.ApiKeys
import app.logger.LoggerService
import fi.pridarel.core.authentication.AuthSession
import fi.pridarel.core.authentication.AuthStateStore
import fi.pridarel.core.authentication.AuthenticationHelper
import fi.pridarel.notifications.domain.MessageEnvelope
import fi.pridarel.notifications.domain.MessageReadBody
import fi.pridarel.notifications.domain.MessagesResponse
import fi.pridarel.notifications.domain.PreferenceSubscriptionStatus
import fi.pridarel.notifications.domain.PreferencesResponse
import fi.pridarel.notifications.domain.RegisterBody
import fi.pridarel.notifications.domain.SubscribeBody
import fi.pridarel.notifications.domain.UnSubscribeBody
import ruutu.player.AppSession
import ruutu.player.RuutuEnvOptions
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tnt.TntApi

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DeviceRegistrationTest {
    private val registered = mutableListOf<RegisterBody>()

    private val api = object : TntApi {
        override fun getMessages(bearerToken: String, appName: String, campaignsType: String) = Single.never<MessagesResponse>()
        override fun setMessageRead(bearerToken: String, appName: String, campaignId: String, messageReadBody: MessageReadBody) =
            Single.never<MessageEnvelope>()
        override fun registerDevice(appName: String, registerBody: RegisterBody) = Completable.fromAction { registered += registerBody }
        override fun getPreferences(appName: String, deviceId: String) = Single.just(PreferencesResponse(emptyList(), emptyList()))
        override fun subscribe(appName: String, preference: String, deviceId: String, subscribeBody: SubscribeBody) =
            Single.never<PreferenceSubscriptionStatus>()
        override fun unsubscribe(appName: String, preference: String, deviceId: String, unSubscribeBody: UnSubscribeBody) =
            Single.never<PreferenceSubscriptionStatus>()
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    @Test
    fun newTokenRegistersTheDeviceThenLoadsItsPreferences() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        val context = RuntimeEnvironment.getApplication()
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).versionName = "1.0"
        val session = object : AuthSession {
            override fun load() = AuthenticationStatus.empty
            override fun save(status: AuthenticationStatus) {}
            override fun clear() {}
        }
        val env = RuutuEnvOptions(ApiKeys("", "", "", "", "", ""), context, session)
        val tracker = AppSession(
            env, AuthStateStore(session, context), BackendProfiles.createBackendProfile(BackendProfiles.Variant.Ruutu),
            object : LoggerService {
                override fun getLoggerIni(url: String) = Single.never<okhttp3.ResponseBody>()
                override fun getLoggerFile(url: String) = Single.never<okhttp3.ResponseBody>()
            },
        )
        val registration = DeviceRegistration(tracker, api, AuthenticationHelper())

        registration.setPushCredentials("inst:secret", "inst")

        val body = registered.single()
        assertEquals(listOf("inst:secret", "inst", env.deviceId, "android"), listOf(body.token, body.id_type, body.device_id, body.platform))
        assertTrue(registration.preferencesManager.observePreferences().blockingFirst() is PreferencesState.PreferencesLoaded)
    }
}
