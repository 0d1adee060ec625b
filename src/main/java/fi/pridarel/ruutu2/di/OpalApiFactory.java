package fi.pridarel.ruutu2.di;

import fk.BaseAnalyticsTracker;
import fi.pridarel.core.opal.api.OpalApi;
import fi.pridarel.core.opal.api.OpalApiRepository;

public final class OpalApiFactory implements yn.a_2 {
  /**
   * Delegates to AppModule.provideOpalRepository, passing both arguments in the same order.
   */
  public static OpalApiRepository provideOpalApi(AppModule instance, OpalApi opalApi,
      BaseAnalyticsTracker analytics) {
    return bi.b_2.c(instance.provideOpalRepository(opalApi, analytics));
  }
}
