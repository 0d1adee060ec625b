/*
 * Builds Retrofit interfaces for identity calls against the fenravoApiUrl of the profile that the
 * environment object returns. Both factories use the given Gson and the RxJava2 call adapter. They
 * differ only in the OkHttp client and in the interface they create.
 */
package app.identity

import app.auth2.ActivationApi
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.google.gson.Gson
import retrofit2.converter.gson.GsonConverterFactory as GsonConverters
import fk.BaseAnalyticsTracker as AppEnvironment
import accounts.AuthService as MobileIdentityApi
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory as AnalyticsKey
import okhttp3.OkHttpClient
import retrofit2.Retrofit

object IdentityApiModule {
    /**
     * Uses the long-timeout client. AnalyticsKey is an import alias of RxJava2CallAdapterFactory,
     * so this factory adapts calls the same way as createIdentityApiV2. Each call builds a new
     * Retrofit instance.
     */
    fun createIdentityApi(
        longTimeoutOkHttpClient: OkHttpClient,
        gson: Gson,
        pridarelEnv: AppEnvironment
    ): ActivationApi =
        Retrofit.Builder()
            .baseUrl(pridarelEnv.getBackendProfile().fenravoApiUrl)
            .client(longTimeoutOkHttpClient)
            .addCallAdapterFactory(AnalyticsKey.create())
            .addConverterFactory(GsonConverters.create(gson))
            .build()
            .create(ActivationApi::class.java)

    /**
     * Retrofit rejects a base URL that does not end with "/", and the shown fenravoApiUrl does end
     * with one.
     */
    fun createIdentityApiV2(
        basicOkHttpClient: OkHttpClient,
        gson: Gson,
        pridarelEnv: AppEnvironment
    ): MobileIdentityApi =
        Retrofit.Builder()
            .baseUrl(pridarelEnv.getBackendProfile().fenravoApiUrl)
            .client(basicOkHttpClient)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverters.create(gson))
            .build()
            .create(MobileIdentityApi::class.java)
}
