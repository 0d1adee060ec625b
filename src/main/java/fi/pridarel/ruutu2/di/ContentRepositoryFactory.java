package fi.pridarel.ruutu2.di;

import fk.BaseAnalyticsTracker;
import fi.pridarel.core.authentication.AuthenticationHelper;
import fi.pridarel.ruutu2.repository.VideoHistoryRepository;
import history.HistoryApi;

public final class ContentRepositoryFactory implements yn.a_2 {
  /**
   * Delegates to provideHistoryRepository, passing all three arguments in the same order.
   */
  public static VideoHistoryRepository provideContentRepository(AppModule instance,
      HistoryApi historyApi, BaseAnalyticsTracker analytics,
      AuthenticationHelper authenticationHelper) {
    return bi.b_2.c(instance.provideHistoryRepository(historyApi, analytics, authenticationHelper));
  }
}
