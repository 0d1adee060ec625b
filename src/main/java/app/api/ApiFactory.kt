package app.api

import fk.BaseAnalyticsTracker
import bv.h_2
import com.google.gson.Gson
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import tnt.TNTApi

object ApiFactory {

    /**
     * The base URL comes from the tracker's backend profile, so the TNT endpoint follows whichever
     * backend that profile selects.
     */
    fun createTntApi(indepthLoggingBasicOkHttpClient: OkHttpClient, gson: Gson, pridarelEnv: BaseAnalyticsTracker): TNTApi {
        return Retrofit.Builder()
                .baseUrl(pridarelEnv.backendProfile.tntBaseUrl)
                .client(indepthLoggingBasicOkHttpClient)
                .addCallAdapterFactory(h_2.d())
                .addConverterFactory(cv.a_2.g(gson))
                .build()
                .create(TNTApi::class.java)
    }
}
