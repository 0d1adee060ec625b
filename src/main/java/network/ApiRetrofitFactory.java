/*
 * Provides the cached OkHttp client from HttpClientFactory, built with the application context and
 * the plain, network and Chucker interceptors; a null client throws.
 */
package network;

import android.content.Context;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import dagger.internal.Preconditions;

public final class ApiRetrofitFactory {
  public static OkHttpClient provide(Context applicationContext, Interceptor interceptor, Interceptor networkInterceptor, Interceptor chuckerInterceptor) {
    return Preconditions.checkNotNullFromProvides(HttpClientFactory.INSTANCE.createCachedClient(applicationContext, interceptor, networkInterceptor, chuckerInterceptor));
  }
}
