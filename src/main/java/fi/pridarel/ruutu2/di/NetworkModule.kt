/*
 * Builds networking pieces for dependency setup: a Gson instance with custom deserializers and
 * several OkHttp interceptors. One interceptor records traffic for inspection. Another sets only
 * User-Agent, and a third sets User-Agent plus an X-UA header built from the tracker's options on
 * each request. These providers are independent, and callers choose which interceptors to add to a
 * client.
 */
package fi.pridarel.ruutu2.di

import fk.BaseAnalyticsTracker
import android.content.Context
import app.content.model.DrmResponseDeserializer
import app.content.model.MccResponseDeserializer
import app.dealer.deserializer as cardsSetupDeserializer
import deserializers.capiPaywallResponseDeserializer
import deserializers.dealerStatusResponseDeserializer
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import fi.pridarel.browsing.componentapi.domain.CapiContentItem
import fi.pridarel.browsing.componentapi.domain.CapiV2ContentClass
import fi.pridarel.browsing.componentapi.domain.capiContentDeserializer
import fi.pridarel.browsing.componentapi.domain.capiV2ContentDeserializer
import fi.pridarel.core.dealer.data.CardsSetupResponseData
import fi.pridarel.core.dealer2.data.CapiPaywallResponse
import fi.pridarel.core.dealer2.data.DealerStatusResponse
import fi.pridarel.core.history.HistoryItemBody
import fi.pridarel.core.mcc.DrmResponse
import fi.pridarel.core.mcc.MccResponse
import history.adapter as historyItemBodyAdapter
import com.chuckerteam.chucker.api.ChuckerCollector
import com.chuckerteam.chucker.api.ChuckerInterceptor
import okhttp3.Interceptor
import okhttp3.Response

object NetworkModule {

    private fun readEnvironmentKey(pridarelEnv: BaseAnalyticsTracker) =
        pridarelEnv.getOptions().buildUserAgent()

    /**
     * The collector stores captured calls. Bodies longer than 250000 bytes are cut, and response
     * bodies are read even when the app does not read them.
     */
    fun provideHttpClient(context: Context): Interceptor {
        val cache = ChuckerCollector(context)
        return ChuckerInterceptor.Builder(context).collector(cache).maxContentLength(250000L).alwaysReadResponseBody(true).build()
    }

    /**
     * Each adapter replaces Gson's reflective parsing for exactly its registered class; subclasses
     * are not covered, because registerTypeAdapter matches the exact type.
     */
    fun provideGson(): Gson =
        GsonBuilder()
            .registerTypeAdapter(CapiContentItem::class.java, capiContentDeserializer)
            .registerTypeAdapter(CapiPaywallResponse::class.java, capiPaywallResponseDeserializer)
            .registerTypeAdapter(DealerStatusResponse::class.java, dealerStatusResponseDeserializer)
            .registerTypeAdapter(CardsSetupResponseData::class.java, cardsSetupDeserializer)
            .registerTypeAdapter(MccResponse::class.java, MccResponseDeserializer.mccDeserializer)
            .registerTypeAdapter(DrmResponse::class.java, DrmResponseDeserializer.drmDeserializer)
            .registerTypeAdapter(HistoryItemBody::class.java, historyItemBodyAdapter)
            .registerTypeAdapter(CapiV2ContentClass::class.java, capiV2ContentDeserializer)
            .create()

    fun provideEnvInterceptor(pridarelEnv: BaseAnalyticsTracker): Interceptor = EnvHeaderInterceptor(pridarelEnv)
    fun provideUserAgentInterceptor(): Interceptor = UserAgentInterceptor

    /**
     * header() replaces any value already set on the request. X-UA is read from the options on
     * every request, so changes show up without rebuilding the client.
     */
    private class EnvHeaderInterceptor(private val env: BaseAnalyticsTracker) : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response =
            chain.proceed(
                chain.request().newBuilder()
                    .header("User-Agent", UserAgentProvider.userAgent())
                    .header("X-UA", readEnvironmentKey(env))
                    .build()
            )
    }

    /**
     * Sets only User-Agent, with the same value that EnvHeaderInterceptor uses.
     */
    private object UserAgentInterceptor  : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response =
            chain.proceed(
                chain.request().newBuilder()
                    .header("User-Agent", UserAgentProvider.userAgent())
                    .build()
            )
    }
}
