/*
 * Creates the SurfRepository from a SurfApi and the analytics tracker through
 * AppModule.provideSurfRepository, and throws a NullPointerException on a null result.
 */
package fi.pridarel.ruutu2.di;

import fk.BaseAnalyticsTracker;
import surf.SurfApi;
import surf.SurfRepository;

public final class SurfRepositoryFactory {
  public static SurfRepository provideSurfRepository(AppModule instance, SurfApi surfApi,
      BaseAnalyticsTracker analytics) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideSurfRepository(surfApi, analytics));
  }
}
