/*
 * Builds Retrofit service proxies for four backend APIs. Each provider creates a fresh Retrofit
 * instance with the given OkHttpClient, an RxJava 2 call adapter and a Gson converter wrapping the
 * passed Gson, then asks it for the interface. Only the Opal provider takes a client under the
 * in-depth logging name; the others take the basic client.
 */
package modules

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory as CallAdapters
import fk.BaseAnalyticsTracker
import app.backend.BackendProfile
import com.google.gson.Gson
import retrofit2.converter.gson.GsonConverterFactory as GsonConverters
import fi.pridarel.browsing.bookmark.BookmarkApi
import fi.pridarel.browsing.componentapi.api.ComponentApi
import fi.pridarel.core.opal.api.OpalApi
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import surf.SurfApi

object ApiModule {
  /**
   * The base URL comes straight from the profile passed in. The other providers read it from
   * pridarelEnv.backendProfile.
   */
  fun provideBookmarkApi(basicOkHttpClient: OkHttpClient, gson: Gson, backendProfile: BackendProfile): BookmarkApi {
    // Retrofit's baseUrl throws IllegalArgumentException when the URL does not end with a slash,
    // so every configured API URL must end with one.
    return Retrofit.Builder()
      .client(basicOkHttpClient)
      .baseUrl(backendProfile.bookmarkApiUrl)
      .addCallAdapterFactory(CallAdapters.create())
      .addConverterFactory(GsonConverters.create(gson))
      .build()
      .create(BookmarkApi::class.java)
  }

  fun provideComponentApi(
    basicOkHttpClient: OkHttpClient,
    gson: Gson,
    pridarelEnv: BaseAnalyticsTracker
  ): ComponentApi {
    return Retrofit.Builder()
      .baseUrl(pridarelEnv.getBackendProfile().componentApiUrl)
      .client(basicOkHttpClient)
      .addCallAdapterFactory(CallAdapters.create())
      .addConverterFactory(GsonConverters.create(gson))
      .build()
      .create(ComponentApi::class.java)
  }

  fun provideOpalApi(
    indepthLoggingBasicOkHttpClient: OkHttpClient,
    gson: Gson,
    pridarelEnv: BaseAnalyticsTracker
  ): OpalApi {
    return Retrofit.Builder()
      .baseUrl(pridarelEnv.getBackendProfile().opalApiUrl)
      .client(indepthLoggingBasicOkHttpClient)
      .addCallAdapterFactory(CallAdapters.create())
      .addConverterFactory(GsonConverters.create(gson))
      .build()
      .create(OpalApi::class.java)
  }

  fun provideSurfApi(
    basicOkHttpClient: OkHttpClient,
    gson: Gson,
    pridarelEnv: BaseAnalyticsTracker
  ): SurfApi {
    return Retrofit.Builder()
      .baseUrl(pridarelEnv.getBackendProfile().surfApiUrl)
      .client(basicOkHttpClient)
      .addCallAdapterFactory(CallAdapters.create())
      .addConverterFactory(GsonConverters.create(gson))
      .build()
      .create(SurfApi::class.java)
  }
}
