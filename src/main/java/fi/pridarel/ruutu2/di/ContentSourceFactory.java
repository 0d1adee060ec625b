/*
 * Produces the CheckoutRepository through AppModule.provideDealerRepository, giving it both the
 * MeldeZoV1 and MeldeZo clients plus the tracker, authentication helper, ComponentApiRepository
 * and Gson.
 */
package fi.pridarel.ruutu2.di;

import fk.BaseAnalyticsTracker;
import app.checkout.CheckoutRepository;
import meldezo.MeldeZo;
import fi.pridarel.browsing.componentapi.api.ComponentApiRepository;
import fi.pridarel.core.authentication.AuthenticationHelper;
import dealerv1.MeldeZoV1;

public final class ContentSourceFactory {
  /**
   * The six arguments are passed on in the order received, and a null return from the module
   * throws.
   */
  public static CheckoutRepository provideContentSource(AppModule instance,
      MeldeZoV1 legacyMeldeZo, MeldeZo meldeZo, BaseAnalyticsTracker manager,
      AuthenticationHelper authenticationProvider, ComponentApiRepository componentApi,
      com.google.gson.Gson gson) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideDealerRepository(legacyMeldeZo, meldeZo, manager, authenticationProvider, componentApi, gson));
  }
}
