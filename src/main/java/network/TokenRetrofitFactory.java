/*
 * Provides HttpClientFactory's default client with the user-agent and Chucker interceptors;
 * Dagger's check throws on null.
 */
package network;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import dagger.internal.Preconditions;

public final class TokenRetrofitFactory {
  public static OkHttpClient provide(Interceptor userAgentInterceptor, Interceptor chuckerInterceptor) {
    return Preconditions.checkNotNullFromProvides(HttpClientFactory.INSTANCE.createDefaultClient(userAgentInterceptor, chuckerInterceptor));
  }
}
