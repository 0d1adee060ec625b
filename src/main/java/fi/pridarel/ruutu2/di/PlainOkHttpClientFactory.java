package fi.pridarel.ruutu2.di;

public final class PlainOkHttpClientFactory implements yn.a_2 {
  /**
   * Takes no inputs. Delegates to NetworkModule.provideUserAgentInterceptor.
   */
  public static okhttp3.Interceptor providePlainOkHttpClient() {
    return bi.b_2.c(NetworkModule.INSTANCE.provideUserAgentInterceptor());
  }
}
