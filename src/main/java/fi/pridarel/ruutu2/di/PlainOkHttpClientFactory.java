/*
 * Returns NetworkModule.INSTANCE.provideUserAgentInterceptor() as an okhttp3 Interceptor; it takes
 * no arguments and rejects null.
 */
package fi.pridarel.ruutu2.di;

public final class PlainOkHttpClientFactory {
  public static okhttp3.Interceptor providePlainOkHttpClient() {
    return dagger.internal.Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideUserAgentInterceptor());
  }
}
