/*
 * Builds Retrofit service proxies for the app's backend APIs. Each method combines a
 * caller-supplied OkHttpClient, a base URL read from the backend profile, an RxJava 2 call adapter
 * and a Gson converter, then creates the requested interface. The object keeps no state, so every
 * call builds a new Retrofit instance and service, and callers that want one shared service must
 * keep the result. The base URL is read once at creation, so a service keeps the URL its profile
 * had then, even if the profile later changes.
 */
package network

import fk.BaseAnalyticsTracker
import app.backend.BackendProfile
import app.content.model.MccApi
import app.logger.LoggerService
import app.logo.LogoApi
import app.briveria.BriveRiaApi
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory as CallAdapterFactoryProvider
import com.google.gson.Gson
import retrofit2.converter.gson.GsonConverterFactory as JsonConverterFactory
import dealerv1.MeldeZoV1 as LegacyDealerApi
import meldezo.MeldeZo
import history.HistoryApi
import mediaapi.ApiKeyApi
import mediaapi.AppConfigApi
import mediaapi.AuthorizedApi
import okhttp3.OkHttpClient
import playback.DeviceTokenApi
import retrofit2.Retrofit

/**
 * Factory for creating Retrofit API instances.
 * Centralizes Retrofit configuration and API service creation.
 */
object RetrofitApiFactory {

    /**
     * Creates Logger API service for analytics events.
     */
    fun createAnalyticsApi(
        basicOkHttpClient: OkHttpClient,
        gson: Gson,
        backendProfile: BackendProfile,
    ): LoggerService {
        return Retrofit.Builder()
            .client(basicOkHttpClient)
            .baseUrl(backendProfile.videoAnalyticsConfigUrl)
            .addCallAdapterFactory(CallAdapterFactoryProvider.create())
            .addConverterFactory(JsonConverterFactory.create(gson))
            .build()
            .create(LoggerService::class.java)
    }

    /**
     * Creates Dealer API service.
     */
    fun createMeldeZo(
        indepthLoggingBasicOkHttpClient: OkHttpClient,
        gson: Gson,
        pridarelEnv: BaseAnalyticsTracker,
    ): LegacyDealerApi {
        // Uses the same base URL and client as createMeldeZoV2. Only the service interface
        // differs, so the two share one backend.
        return Retrofit.Builder()
            .client(indepthLoggingBasicOkHttpClient)
            .baseUrl(pridarelEnv.getBackendProfile().meldeZoUrl)
            .addCallAdapterFactory(CallAdapterFactoryProvider.create())
            .addConverterFactory(JsonConverterFactory.create(gson))
            .build()
            .create(LegacyDealerApi::class.java)
    }

    /**
     * Creates Dealer API V2 service.
     */
    fun createMeldeZoV2(
        indepthLoggingBasicOkHttpClient: OkHttpClient,
        gson: Gson,
        pridarelEnv: BaseAnalyticsTracker,
    ): MeldeZo {
        // Same host and client as createMeldeZo. Changing meldeZoUrl moves both versions at
        // once.
        return Retrofit.Builder()
            .client(indepthLoggingBasicOkHttpClient)
            .baseUrl(pridarelEnv.getBackendProfile().meldeZoUrl)
            .addCallAdapterFactory(CallAdapterFactoryProvider.create())
            .addConverterFactory(JsonConverterFactory.create(gson))
            .build()
            .create(MeldeZo::class.java)
    }

    /**
     * Creates Public Gatling API service.
     */
    fun createPublicGatlingApi(
        gatlingOkHttpClient: OkHttpClient,
        gson: Gson,
        pridarelEnv: BaseAnalyticsTracker,
    ): ApiKeyApi {
        // The call adapter from create() runs each request synchronously on the thread that
        // subscribes, so callers choose the thread with subscribeOn. This service and
        // AuthorizedApi share gatlingApiUrl and differ only in interface.
        return Retrofit.Builder()
            .baseUrl(pridarelEnv.getBackendProfile().gatlingApiUrl)
            .client(gatlingOkHttpClient)
            .addCallAdapterFactory(CallAdapterFactoryProvider.create())
            .addConverterFactory(JsonConverterFactory.create(gson))
            .build()
            .create(ApiKeyApi::class.java)
    }

    /**
     * Creates Gatling API service.
     */
    fun createGatlingApi(
        gatlingOkHttpClient: OkHttpClient,
        pridarelEnv: BaseAnalyticsTracker,
        gson: Gson,
    ): AuthorizedApi {
        return Retrofit.Builder()
            .baseUrl(pridarelEnv.getBackendProfile().gatlingApiUrl)
            .client(gatlingOkHttpClient)
            .addCallAdapterFactory(CallAdapterFactoryProvider.create())
            .addConverterFactory(JsonConverterFactory.create(gson))
            .build()
            .create(AuthorizedApi::class.java)
    }

    /**
     * Creates History API service.
     */
    fun createHistoryApi(
        basicOkHttpClient: OkHttpClient,
        gson: Gson,
        pridarelEnv: BaseAnalyticsTracker,
    ): HistoryApi {
        // History requests get only the interceptors of the client passed in, and their bodies are
        // read and written with the injected Gson, so its adapters and naming policy apply.
        return Retrofit.Builder()
            .baseUrl(pridarelEnv.getBackendProfile().historyApiUrl)
            .client(basicOkHttpClient)
            .addCallAdapterFactory(CallAdapterFactoryProvider.create())
            .addConverterFactory(JsonConverterFactory.create(gson))
            .build()
            .create(HistoryApi::class.java)
    }

    /**
     * Creates Logo API service.
     */
    fun createLogoApi(
        indepthLoggingBasicOkHttpClient: OkHttpClient,
        gson: Gson,
        pridarelEnv: BaseAnalyticsTracker,
    ): LogoApi {
        // The logo service takes its base URL from novelistApiUrl, so changing that field moves
        // this service too.
        return Retrofit.Builder()
            .baseUrl(pridarelEnv.getBackendProfile().novelistApiUrl)
            .client(indepthLoggingBasicOkHttpClient)
            .addCallAdapterFactory(CallAdapterFactoryProvider.create())
            .addConverterFactory(JsonConverterFactory.create(gson))
            .build()
            .create(LogoApi::class.java)
    }

    /**
     * Creates MCC API service.
     */
    fun createMccApi(
        client: OkHttpClient,
        gson: Gson,
        pridarelEnv: BaseAnalyticsTracker,
    ): MccApi {
        // The client is used as passed, so any caching, headers or logging on MCC calls come only
        // from how the caller built it.
        return Retrofit.Builder()
            .baseUrl(pridarelEnv.getBackendProfile().mccApiUrl)
            .client(client)
            .addCallAdapterFactory(CallAdapterFactoryProvider.create())
            .addConverterFactory(JsonConverterFactory.create(gson))
            .build()
            .create(MccApi::class.java)
    }

    /**
     * Creates OVP Auth API service.
     */
    fun createBriveRiaApi(
        briveRiaApiHttpClient: OkHttpClient,
        gson: Gson,
        pridarelEnv: BaseAnalyticsTracker,
    ): BriveRiaApi {
        // The base URL is briveRiaApiUrl, and a malformed value makes baseUrl throw here at
        // creation rather than at the first request.
        return Retrofit.Builder()
            .baseUrl(pridarelEnv.getBackendProfile().briveRiaApiUrl)
            .client(briveRiaApiHttpClient)
            .addCallAdapterFactory(CallAdapterFactoryProvider.create())
            .addConverterFactory(JsonConverterFactory.create(gson))
            .build()
            .create(BriveRiaApi::class.java)
    }

    /**
     * Creates the device token API service (playback device tokens).
     */
    fun createDeviceTokenApi(
        client: OkHttpClient,
        gson: Gson,
        pridarelEnv: BaseAnalyticsTracker,
    ): DeviceTokenApi {
        // Device token requests use deviceApiUrl, and since the service is built anew on each
        // call, repeated calls return distinct but equivalent instances.
        return Retrofit.Builder()
            .baseUrl(pridarelEnv.getBackendProfile().deviceApiUrl)
            .client(client)
            .addCallAdapterFactory(CallAdapterFactoryProvider.create())
            .addConverterFactory(JsonConverterFactory.create(gson))
            .build()
            .create(DeviceTokenApi::class.java)
    }

    /**
     * Creates Structure API service.
     */
    fun createStructureApi(
        structureOkHttpClient: OkHttpClient,
        pridarelEnv: BaseAnalyticsTracker,
    ): AppConfigApi {
        // create() without an argument builds the converter on a fresh default Gson, so custom
        // type adapters or naming policies of the Gson injected into the other methods do not
        // apply to AppConfigApi bodies.
        return Retrofit.Builder()
            .baseUrl(pridarelEnv.getBackendProfile().structureApiUrl)
            .client(structureOkHttpClient)
            .addCallAdapterFactory(CallAdapterFactoryProvider.create())
            .addConverterFactory(JsonConverterFactory.create())
            .build()
            .create(AppConfigApi::class.java)
    }
}
