// Replaces src/test/.../common/notifications/DeviceRegistrationTest.kt once TNTHandlerService compiles (it waits for MainActivity).
package fi.pridarel.ruutu2.common.notifications

import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import com.google.firebase.messaging.RemoteMessage
import app.auth3.AuthenticationStatus
import app.backend.BackendProfiles
import app.logger.ClientType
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
import fk.AppEnvironment
import fk.BaseAnalyticsTracker
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tnt.TntApi

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PushNotificationsTest {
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

    private val context = RuntimeEnvironment.getApplication()

    private fun registration(): DeviceRegistration {
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).versionName = "1.0"
        val session = object : AuthSession {
            override fun load() = AuthenticationStatus.empty
            override fun save(status: AuthenticationStatus) {}
            override fun clear() {}
        }
        val tracker = object : BaseAnalyticsTracker(
            TestEnvironment(context, session), AuthStateStore(session, context),
            BackendProfiles.createBackendProfile(BackendProfiles.Variant.Ruutu),
            object : LoggerService {
                override fun getLoggerIni(url: String) = Single.never<okhttp3.ResponseBody>()
                override fun getLoggerFile(url: String) = Single.never<okhttp3.ResponseBody>()
            },
        ) {
            override val isLiveStream = false
        }
        return DeviceRegistration(tracker, api, AuthenticationHelper())
    }

    @Test
    fun newTokenRegistersTheDeviceThenLoadsItsPreferences() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        val service = Robolectric.buildService(TNTHandlerService::class.java).get()
        service.tntRepository = registration()

        service.onNewToken("inst:secret")

        val body = registered.single()
        assertEquals(listOf("inst:secret", "inst", "android"), listOf(body.token, body.id_type, body.platform))
        assertTrue(service.tntRepository.preferencesManager.observePreferences().blockingFirst() is PreferencesState.PreferencesLoaded)
    }

    @Test
    fun deliveredMessagePostsTheNotificationThatOpensMainActivityWithItsLink() {
        val service = Robolectric.buildService(TNTHandlerService::class.java).get()
        service.tntRepository = registration()

        service.onMessageReceived(
            RemoteMessage.Builder("tnt").setData(
                mapOf("title" to "Uusi kausi", "deeplink" to "x-ruutuapp://series/101", "campaign_id" to "c-1")
            ).build()
        )

        val notification = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single()
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals("Ilmoitukset", notification.channelId)
        assertEquals("fi.pridarel.ruutu2.views.browsing.MainActivity", intent.component?.className)
        assertEquals(Uri.parse("x-ruutuapp://series/101"), intent.data)
        assertEquals("c-1", intent.getStringExtra("TNT_NOTIFICATION_CAMPAIGN_ID"))
    }

    private class TestEnvironment(context: Context, session: AuthSession) : AppEnvironment(context, session) {
        override val model = ""; override val brand = ""; override val platform = "android"; override val language = "fi"
        override val country = "FI"; override val region = ""; override val networkOperator = ""; override val deviceName = ""
        override val isLoggedIn = false; override val userId = ""; override val isMobileWeb = false
        override val consentSettings = ClientType.AndroidRuutu; override val appKey = ""; override val serviceName = "ruutu"
        override val siteId = ""; override val siteName = ""; override val environment = ""; override val isLiveStream = false
        override fun isTabletDevice(context: Context) = false
        override fun setEnabled(enabled: Boolean) {}
    }
}
