/*
 * Builds the DynamicGatlingApiRepository from an ApiKeyApi and the analytics tracker through
 * AppModule.provideCosApi, and throws a NullPointerException if the module returns null.
 */
package fi.pridarel.ruutu2.di;

import fk.BaseAnalyticsTracker;
import fi.pridarel.core.cos.api.DynamicGatlingApiRepository;
import mediaapi.ApiKeyApi;

public final class CosApiFactory {
  public static DynamicGatlingApiRepository provideCosApi(AppModule instance, ApiKeyApi apiKeyApi,
      BaseAnalyticsTracker analytics) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideCosApi(apiKeyApi, analytics));
  }
}
