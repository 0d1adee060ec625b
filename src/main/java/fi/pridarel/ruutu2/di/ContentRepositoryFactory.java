/*
 * Builds the VideoHistoryRepository from the HistoryApi, analytics tracker and authentication
 * helper through AppModule.provideHistoryRepository. The arguments keep their order, and a null
 * result throws a NullPointerException.
 */
package fi.pridarel.ruutu2.di;

import fk.BaseAnalyticsTracker;
import fi.pridarel.core.authentication.AuthenticationHelper;
import fi.pridarel.ruutu2.repository.VideoHistoryRepository;
import history.HistoryApi;

public final class ContentRepositoryFactory {
  public static VideoHistoryRepository provideContentRepository(AppModule instance,
      HistoryApi historyApi, BaseAnalyticsTracker analytics,
      AuthenticationHelper authenticationHelper) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideHistoryRepository(historyApi, analytics, authenticationHelper));
  }
}
