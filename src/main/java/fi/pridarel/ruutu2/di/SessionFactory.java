/*
 * Builds the DefaultAuthService through AppModule.provideAuthenticationRepository from the
 * ActivationApi, BriveRiaApi and tracker, in that order. A null result from the module throws a
 * NullPointerException.
 */
package fi.pridarel.ruutu2.di;

import fk.BaseAnalyticsTracker;
import app.auth.DefaultAuthService;
import app.auth2.ActivationApi;
import app.briveria.BriveRiaApi;

public final class SessionFactory {
  public static DefaultAuthService provideSession(AppModule instance, ActivationApi activationApi,
      BriveRiaApi briveRiaApi, BaseAnalyticsTracker manager) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideAuthenticationRepository(activationApi, briveRiaApi, manager));
  }
}
