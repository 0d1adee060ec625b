/*
 * Returns the okhttp3 Interceptor that NetworkModule.INSTANCE.provideEnvInterceptor builds around
 * the given BaseAnalyticsTracker; a null result is rejected with an exception.
 */
package fi.pridarel.ruutu2.di;

import fk.BaseAnalyticsTracker;

public final class TokenOkHttpClientFactory {
  public static okhttp3.Interceptor provideTokenOkHttpClient(BaseAnalyticsTracker sessionManager) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideEnvInterceptor(sessionManager));
  }
}
