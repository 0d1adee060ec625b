/*
 * Builds the OpalApiRepository from an OpalApi and the analytics tracker via
 * AppModule.provideOpalRepository, and throws a NullPointerException on a null return.
 */
package fi.pridarel.ruutu2.di;

import fk.BaseAnalyticsTracker;
import fi.pridarel.core.opal.api.OpalApi;
import fi.pridarel.core.opal.api.OpalApiRepository;

public final class OpalApiFactory {
  public static OpalApiRepository provideOpalApi(AppModule instance, OpalApi opalApi,
      BaseAnalyticsTracker analytics) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideOpalRepository(opalApi, analytics));
  }
}
