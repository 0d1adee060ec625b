/*
 * Returns AppModule.provideReAuthenticationProvider() as an AuthenticationHelper, and throws a
 * NullPointerException if the module yields null.
 */
package fi.pridarel.ruutu2.di;

import fi.pridarel.core.authentication.AuthenticationHelper;

public final class AuthServiceFactory {
  public static AuthenticationHelper provideAuthService(AppModule instance) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideReAuthenticationProvider());
  }
}
