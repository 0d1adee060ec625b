/*
 * Builds a CmpRepository from the given CmpDataSource and tracker through CmpFactory.INSTANCE, and
 * fails if the result is null.
 */
package fi.pridarel.core.cmp;

import fk.BaseAnalyticsTracker;

public final class CmpControllerFactory {
  public static CmpRepository createCmpController(CmpDataSource cmpRepository,
      BaseAnalyticsTracker analyticsTracker) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(CmpFactory.INSTANCE.createRepository(cmpRepository, analyticsTracker));
  }
}
