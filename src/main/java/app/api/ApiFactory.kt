/*
 * Builds the Retrofit client for TntApi. The base URL comes from the tracker's backend profile,
 * transport from the supplied OkHttp client, bodies go through Gson and call results through
 * RxJava2 adapters.
 */
package app.api

import fk.BaseAnalyticsTracker
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import com.google.gson.Gson
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import tnt.TntApi

object ApiFactory {

    fun createTntApi(indepthLoggingBasicOkHttpClient: OkHttpClient, gson: Gson, pridarelEnv: BaseAnalyticsTracker): TntApi {
        // A new client is built on every call, and nothing is cached.
        return Retrofit.Builder()
                .baseUrl(pridarelEnv.getBackendProfile().tntApiUrl)
                .client(indepthLoggingBasicOkHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(TntApi::class.java)
    }
}
