/*
 * Produces the BaseAnalyticsTracker through AppModule.providePridarelEnv from a Context,
 * LoggerService, BackendProfile and AuthSession, passed in that order. checkNotNullFromProvides
 * throws if the module returns null.
 */
package fi.pridarel.ruutu2.di;

import android.content.Context;

import fk.BaseAnalyticsTracker;
import app.backend.BackendProfile;
import fi.pridarel.core.authentication.AuthSession;
import app.logger.LoggerService;

public final class SessionManagerFactory {
  public static BaseAnalyticsTracker provideSessionManager(AppModule instance, Context context,
      LoggerService logger, BackendProfile remote, AuthSession provider) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.providePridarelEnv(context, logger, remote, provider));
  }
}
