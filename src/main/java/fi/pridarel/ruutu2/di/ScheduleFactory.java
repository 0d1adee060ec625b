/*
 * Supplies the OvpTokenRefresher built from the BriveRiaApi and analytics tracker.
 * checkNotNullFromProvides turns a null from the module into a NullPointerException, so callers
 * never receive null.
 */
package fi.pridarel.ruutu2.di;

import fk.BaseAnalyticsTracker;
import app.briveria.BriveRiaApi;
import app.briveria.OvpTokenRefresher;

public final class ScheduleFactory {
  /**
   * Delegates to AppModule.providePlaybackAuthRepository, passing both arguments in the same order.
   */
  public static OvpTokenRefresher provideSchedule(AppModule instance, BriveRiaApi briveRiaApi,
      BaseAnalyticsTracker analytics) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.providePlaybackAuthRepository(briveRiaApi, analytics));
  }
}
