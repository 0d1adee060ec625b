/*
 * Provides HttpClientFactory's cache-control interceptor; it takes no inputs, and a null result
 * throws.
 */
package network;

import okhttp3.Interceptor;

import dagger.internal.Preconditions;

public final class InterceptorFactory {
  public static Interceptor provide() {
    return Preconditions.checkNotNullFromProvides(HttpClientFactory.INSTANCE.createCacheControlInterceptor());
  }
}
