package fi.pridarel.ruutu2.di

import fk.BaseAnalyticsTracker
import android.content.Context
import app.content.model.DrmResponseDeserializer
import app.content.model.MccResponseDeserializer
import app.dealer.CardsSetupJson
import deserializers.CapiPaywallResponseDeserializer
import deserializers.DealerStatusResponseDeserializer
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import fi.pridarel.browsing.componentapi.domain.CapiContentItem
import fi.pridarel.browsing.componentapi.domain.CapiV2ContentClass
import fi.pridarel.browsing.componentapi.domain.getCapiContentDeserializer
import fi.pridarel.browsing.componentapi.domain.getCapiV2ContentDeserializer
import fi.pridarel.core.dealer.data.CardsSetupResponseData
import fi.pridarel.core.dealer2.data.CapiPaywallResponse
import fi.pridarel.core.dealer2.data.DealerStatusResponse
import fi.pridarel.core.history.HistoryItemBody
import fi.pridarel.core.mcc.DrmResponse
import fi.pridarel.core.mcc.MccResponse
import history.HistoryItemBodyAdapter
import okhttp3.Interceptor
import okhttp3.Response

object NetworkModule {

    private fun readEnvironmentKey(pridarelEnv: BaseAnalyticsTracker) =
        pridarelEnv.options.xUaHeader

    fun provideHttpClient(context: Context): Interceptor {
        val cache: u4.b_2 = u4.b_2(context)
        return u4.c_2.a_2(context).c(cache).d(250000L).a(true).b()
    }

    /**
     * Each listed model class is paired with its own deserializer or adapter. A new model that
     * needs custom parsing must be registered here.
     */
    fun provideGson(): Gson =
        GsonBuilder()
            .c(CapiContentItem::class.java, getCapiContentDeserializer())
            .c(CapiPaywallResponse::class.java, CapiPaywallResponseDeserializer.deserializer)
            .c(DealerStatusResponse::class.java, DealerStatusResponseDeserializer.deserializer)
            .c(CardsSetupResponseData::class.java, CardsSetupJson.deserializer)
            .c(MccResponse::class.java, MccResponseDeserializer.mccDeserializer)
            .c(DrmResponse::class.java, DrmResponseDeserializer.drmDeserializer)
            .c(HistoryItemBody::class.java, HistoryItemBodyAdapter.adapter)
            .c(CapiV2ContentClass::class.java, getCapiV2ContentDeserializer())
            .create()

    fun provideEnvInterceptor(pridarelEnv: BaseAnalyticsTracker): Interceptor = EnvHeaderInterceptor(pridarelEnv)
    fun provideUserAgentInterceptor(): Interceptor = UserAgentInterceptor

    /**
     * X-UA is read from the environment options on every request, so a changed option applies
     * without rebuilding the client. This interceptor also sets User-Agent, so it can replace
     * UserAgentInterceptor.
     */
    private class EnvHeaderInterceptor(private val env: BaseAnalyticsTracker) : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response =
            chain.proceed(
                chain.request().newBuilder()
                    .d("User-Agent", UserAgentProvider.userAgent())
                    .d("X-UA", readEnvironmentKey(env))
                    .build()
            )
    }

    /**
     * Sets only User-Agent, with no environment header, for clients that must not send X-UA.
     */
    private object UserAgentInterceptor  : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response =
            chain.proceed(
                chain.request().newBuilder()
                    .d("User-Agent", UserAgentProvider.userAgent())
                    .build()
            )
    }
}
