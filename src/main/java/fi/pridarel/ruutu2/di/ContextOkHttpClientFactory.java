package fi.pridarel.ruutu2.di;

import android.content.Context;

public final class ContextOkHttpClientFactory implements yn.a_2 {
  /**
   * Uses the NetworkModule singleton, so no AppModule instance is needed.
   */
  public static okhttp3.Interceptor provideContextOkHttpClient(Context context) {
    return bi.b_2.c(NetworkModule.INSTANCE.provideHttpClient(context));
  }
}
