/*
 * Returns the okhttp3 Interceptor that NetworkModule.INSTANCE.provideHttpClient builds from the
 * context. It needs no AppModule, and a null result throws.
 */
package fi.pridarel.ruutu2.di;

import android.content.Context;

public final class ContextOkHttpClientFactory {
  public static okhttp3.Interceptor provideContextOkHttpClient(Context context) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideHttpClient(context));
  }
}
