/*
 * Wraps a ComponentApi, the analytics tracker and the authentication helper into a
 * ComponentApiRepository via AppModule.provideComponentApi. The three arguments are passed on in
 * order, and a null result from the module throws.
 */
package fi.pridarel.ruutu2.di;

import fk.BaseAnalyticsTracker;
import fi.pridarel.browsing.componentapi.api.ComponentApi;
import fi.pridarel.browsing.componentapi.api.ComponentApiRepository;
import fi.pridarel.core.authentication.AuthenticationHelper;

public final class ComponentApiFactory {
  public static ComponentApiRepository provideComponentApi(AppModule instance, ComponentApi componentApi,
      BaseAnalyticsTracker analytics, AuthenticationHelper authenticationHelper) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideComponentApi(componentApi, analytics, authenticationHelper));
  }
}
