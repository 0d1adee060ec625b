/*
 * A static provider that builds the AuthRepository through AuthenticationRepositoryModule, passing
 * the auth service, BriveRia API and tracker unchanged.
 */
package identity;

import accounts.AuthService;
import app.briveria.BriveRiaApi;
import app.identity.AuthenticationRepositoryModule;
import authrepo.AuthRepository;
import fk.BaseAnalyticsTracker;

public final class AuthRepositoryFactory {
  public static AuthRepository provide(AuthService authService, BriveRiaApi briveRiaApi, BaseAnalyticsTracker pridarelEnv) {
    return AuthenticationRepositoryModule.INSTANCE.createAuthenticationRepository(authService, briveRiaApi, pridarelEnv);
  }
}
