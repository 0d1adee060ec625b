package fi.pridarel.ruutu2.di;

import android.content.Context;

import fi.pridarel.core.authentication.AuthSession;

public final class AuthConfigFactory implements yn.a_2 {
  /**
   * The session object is built by provideAuthenticationDeviceStorage from the Context.
   */
  public static AuthSession provideAuthConfig(AppModule instance, Context context) {
    return bi.b_2.c(instance.provideAuthenticationDeviceStorage(context));
  }
}
