package fi.pridarel.ruutu2.di;

import fi.pridarel.core.authentication.AuthenticationHelper;

public final class AuthServiceFactory implements yn.a_2 {
  /**
   * Takes no inputs. Delegates to provideReAuthenticationProvider.
   */
  public static AuthenticationHelper provideAuthService(AppModule instance) {
    return bi.b_2.c(instance.provideReAuthenticationProvider());
  }
}
