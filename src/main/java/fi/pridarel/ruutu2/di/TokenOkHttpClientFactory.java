package fi.pridarel.ruutu2.di;

import fk.BaseAnalyticsTracker;

public final class TokenOkHttpClientFactory implements yn.a_2 {
  /**
   * Delegates to NetworkModule.provideEnvInterceptor. The tracker goes in under the parameter name
   * sessionManager.
   */
  public static okhttp3.Interceptor provideTokenOkHttpClient(BaseAnalyticsTracker sessionManager) {
    return bi.b_2.c(NetworkModule.INSTANCE.provideEnvInterceptor(sessionManager));
  }
}
