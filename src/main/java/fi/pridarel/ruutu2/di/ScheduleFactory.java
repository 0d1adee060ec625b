package fi.pridarel.ruutu2.di;

import fk.BaseAnalyticsTracker;
import app.briveria.BriveRiaApi;
import app.briveria.OvpTokenRefresher;

public final class ScheduleFactory implements yn.a_2 {
  /**
   * Delegates to AppModule.provideBriveRiaRepository, passing both arguments in the same order.
   */
  public static OvpTokenRefresher provideSchedule(AppModule instance, BriveRiaApi briveRiaApi,
      BaseAnalyticsTracker analytics) {
    return bi.b_2.c(instance.providePlaybackAuthRepository(briveRiaApi, analytics));
  }
}
