/*
 * Builds the MediaRepository via AppModule.provideMccRepository from the MccApi, authentication
 * helper, Gson and tracker. The arguments keep their order, and a null return throws.
 */
package fi.pridarel.ruutu2.di;

import fk.BaseAnalyticsTracker;
import app.content.model.MccApi;
import app.content.model.MediaRepository;
import fi.pridarel.core.authentication.AuthenticationHelper;

public final class StorageFactory {
  public static MediaRepository provideStorage(AppModule instance, MccApi mccApi,
      AuthenticationHelper authProvider, com.google.gson.Gson gson, BaseAnalyticsTracker analytics) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideMccRepository(mccApi, authProvider, gson, analytics));
  }
}
