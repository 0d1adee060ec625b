package fi.pridarel.ruutu2.di;

import fk.BaseAnalyticsTracker;
import surf.SurfApi;
import surf.SurfRepository;

public final class SurfRepositoryFactory implements yn.a_2 {
  /**
   * Stateless. Both arguments go unchanged to AppModule.provideSurfRepository, in this order.
   */
  public static SurfRepository provideSurfRepository(AppModule instance, SurfApi surfApi,
      BaseAnalyticsTracker analytics) {
    return bi.b_2.c(instance.provideSurfRepository(surfApi, analytics));
  }
}
