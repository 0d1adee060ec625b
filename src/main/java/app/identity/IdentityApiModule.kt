package app.identity

import app.auth2.ActivationApi
import calladapter.SafeCallAdapterFactory
import com.google.gson.Gson
import converter.GsonConverters
import env.AppEnvironment
import identity.MobileIdentityApi
import network.AnalyticsKey
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * Both builders share the base URL and Gson converter. They differ only in the OkHttp client and
 * the call adapter factory.
 */
object IdentityApiModule {
    fun createIdentityApi(
        longTimeoutOkHttpClient: OkHttpClient,
        gson: Gson,
        pridarelEnv: AppEnvironment
    ): ActivationApi =
        Retrofit.Builder()
            .baseUrl(pridarelEnv.backendProfile.fenravoApiUrl)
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
            .baseUrl(pridarelEnv.backendProfile.fenravoApiUrl)
            .client(basicOkHttpClient)
            .addCallAdapterFactory(SafeCallAdapterFactory())
            .addConverterFactory(GsonConverters.create(gson))
            .build()
            .create(MobileIdentityApi::class.java)
}
