package paywall2

import app.player2.LocalPlayback.runUntil
import analytics2.EcommerceTracker
import app.auth.DefaultAuthService
import app.auth.PreferenceSessionStore
import app.auth.SessionRefresher
import app.analytics.ApiKeys
import app.backend.BackendProfiles
import app.briveria.BriveRiaApi
import app.briveria.OvpTokenRefresher
import app.checkout.CheckoutRepository
import app.identity.AuthenticationRepositoryModule
import app.identity.IdentityApiModule
import app.logger.LoggerService
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import dealerv1.MeldeZoV1
import deserializers.capiPaywallResponseDeserializer
import deserializers.dealerStatusResponseDeserializer
import fi.pridarel.browsing.componentapi.api.ComponentApi
import fi.pridarel.browsing.componentapi.api.ComponentApiRepository
import fi.pridarel.browsing.componentapi.api.ContentType
import fi.pridarel.core.authentication.AuthStateStore
import fi.pridarel.core.authentication.AuthenticationHelper
import fi.pridarel.core.dealer2.data.CapiPaywallResponse
import fi.pridarel.core.dealer2.data.DealerStatusResponse
import fi.pridarel.core.dealer2.data.getDealerStatusResponseDeserializer
import fi.pridarel.paywall2.viewmodel.PaywallActions
import fi.pridarel.paywall2.viewmodel.PaywallViewModel
import fi.pridarel.ruutu2.views.subscriptions.SubscriptionsPageState
import fi.pridarel.ruutu2.views.subscriptions.SubscriptionsViewModel
import io.reactivex.Single
import kotlinx.coroutines.runBlocking
import meldezo.MeldeZo
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import ruutu.player.AppSession
import ruutu.player.RuutuEnvOptions
import stubs.backend.Backend
import java.lang.ref.WeakReference
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PurchaseTest {
    private val backend = Backend(0, Backend.defaultDataDir()).start()
    private val context = RuntimeEnvironment.getApplication().apply {
        shadowOf(packageManager).getInternalMutablePackageInfo(packageName).versionName = "1.0"
    }
    private val session = PreferenceSessionStore(context)
    private val account = AuthStateStore(session, context)
    private val env = AppSession(RuutuEnvOptions(ApiKeys("", "", "", "", "", "op"), context, session), account, profile(), loggerService())
    private val http = OkHttpClient()
    private val gson = GsonBuilder()
        .registerTypeAdapter(CapiPaywallResponse::class.java, capiPaywallResponseDeserializer)
        .registerTypeAdapter(DealerStatusResponse::class.java, dealerStatusResponseDeserializer).create()
    private val briveRiaApi = api<BriveRiaApi>("auth/")
    private val helper = AuthenticationHelper().apply {
        val authService = DefaultAuthService(IdentityApiModule.createIdentityApi(http, Gson(), env), briveRiaApi, env)
        setReAuthenticator(SessionRefresher(account, session, OvpTokenRefresher(briveRiaApi, "op", "ruutu"), authService))
    }
    private val meldeZo = api<MeldeZo>("dealer/")
    private val capi = ComponentApiRepository(api<ComponentApi>("capi/"), "android", "ruutu", account, helper)

    init {
        val repository = AuthenticationRepositoryModule.createAuthenticationRepository(
            IdentityApiModule.createIdentityApiV2(http, Gson(), env), briveRiaApi, env
        )
        runBlocking { repository.login("testi@example.com", "salasana1") }
    }

    @After
    fun close() = backend.close()

    @Test
    fun boughtPlanIsReloadedInsteadOfOffered() {
        backend.recordPurchase("testi@example.com", "ruutu_plus")

        paywall().loadPaywall("plan-plus", ContentType.PLAN)
        runUntil { calls.any { it.first == "onReload" } }

        assertEquals(listOf("showLoading", "onStart2", "onReload"), calls.map { it.first })
    }

    @Test
    fun subscriptionsListTheRenewalDateInFinnishTime() {
        // 2026-03-31 22:30 UTC is already 1 April in Helsinki (the stand-in renews 30 days from now, no such edge).
        val status = gson.fromJson(
            """{"success":true,"isTrialUsed":false,"subscription":{"items":[{"name":"Ruutu+","schedule":
            [{"startDate":1772317800,"endDate":1774996200}]}]}}""", DealerStatusResponse::class.java
        )
        val dealer = object : MeldeZo by meldeZo {
            override fun getDealerStatus(apiKey: String, bearerToken: String) = Single.just(status)
        }

        val state = SubscriptionsViewModel(checkout(dealer)).observeSubscriptions().blockingFirst()

        assertEquals(
            SubscriptionsPageState.SubscriptionsPageData(listOf(SubscriptionsPageState.ValidSubscription("Ruutu+", "01.04.2026"))),
            state
        )
    }

    @Test
    fun dealerStatusWithoutSuccessKeyIsAnError() {
        val body = """{"status":"error","message":"Unauthorized"}"""

        assertTrue(gson.fromJson(body, DealerStatusResponse::class.java) is DealerStatusResponse.Error)
        val coreGson = GsonBuilder().registerTypeAdapter(DealerStatusResponse::class.java, getDealerStatusResponseDeserializer()).create()
        assertTrue(coreGson.fromJson(body, DealerStatusResponse::class.java) is DealerStatusResponse.Error)
    }

    private val calls = mutableListOf<Pair<String, List<Any?>>>()

    private fun paywall(): PaywallViewModel {
        val view = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PaywallActions::class.java)) { _, m, args ->
            calls += m.name to args.orEmpty().toList(); if (m.returnType == String::class.java) "" else null
        } as PaywallActions
        return PaywallViewModel(WeakReference(view), PaywallCheckoutRepository(checkout(meldeZo), capi, helper), helper, EcommerceTracker(), true, true)
    }

    private fun checkout(dealer: MeldeZo) = CheckoutRepository("key", account, helper, object : MeldeZoV1 {}, dealer, gson)

    private inline fun <reified T> api(prefix: String): T = Retrofit.Builder().baseUrl(backend.baseUrl() + prefix).client(http)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create(gson))
        .build().create(T::class.java)

    private fun profile() =
        BackendProfiles.createBackendProfile(BackendProfiles.Variant.Ruutu).copy(fenravoApiUrl = backend.baseUrl() + "fenravo/")

    private fun loggerService() = Retrofit.Builder().baseUrl(backend.baseUrl()).build().create(LoggerService::class.java)
}
