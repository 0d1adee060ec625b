/*
 * Hands out the AuthSession from AppModule.provideAuthenticationDeviceStorage(context); Dagger's
 * checkNotNullFromProvides throws a NullPointerException if the module returns null.
 */
package fi.pridarel.ruutu2.di;

import android.content.Context;

import fi.pridarel.core.authentication.AuthSession;

public final class AuthConfigFactory {
  public static AuthSession provideAuthConfig(AppModule instance, Context context) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideAuthenticationDeviceStorage(context));
  }
}
