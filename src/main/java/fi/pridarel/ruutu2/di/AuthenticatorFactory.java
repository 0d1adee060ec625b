/*
 * Builds the ReAuthenticator by passing the tracker, session, token refresher and auth service to
 * AppModule.provideAuthenticationService in that order. If the module returns null, a
 * NullPointerException is thrown instead of the null reaching the caller.
 */
package fi.pridarel.ruutu2.di;

import fk.BaseAnalyticsTracker;
import app.auth.DefaultAuthService;
import fi.pridarel.core.authentication.AuthSession;
import fi.pridarel.core.authentication.ReAuthenticator;
import app.briveria.OvpTokenRefresher;

public final class AuthenticatorFactory {
  public static ReAuthenticator provideAuthenticator(AppModule instance,
      BaseAnalyticsTracker manager, AuthSession config, OvpTokenRefresher schedule,
      DefaultAuthService session) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideAuthenticationService(manager, config, schedule, session));
  }
}
