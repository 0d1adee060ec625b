package fi.pridarel.core.cmp;

import fk.BaseAnalyticsTracker;

/**
 * Returns a CmpRepository built by CmpFactory from the given data source and tracker.
 */
public final class CmpControllerFactory implements yn.a_2 {
  public static CmpRepository createCmpController(CmpDataSource cmpRepository,
      BaseAnalyticsTracker analyticsTracker) {
    return bi.b_2.c(CmpFactory.INSTANCE.createRepository(cmpRepository, analyticsTracker));
  }
}
