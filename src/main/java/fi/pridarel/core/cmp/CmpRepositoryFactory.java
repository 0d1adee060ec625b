package fi.pridarel.core.cmp;

import fk.BaseAnalyticsTracker;

import android.content.Context;

import mediaapi.AppConfigApi;

/**
 * Returns a CmpDataSource built by CmpUseCasesFactory from the config API, context and tracker,
 * then passed through bi.b_2.c.
 */
public final class CmpRepositoryFactory implements yn.a_2 {
  public static CmpDataSource createCmpRepository(AppConfigApi appConfigApi, Context context,
      BaseAnalyticsTracker analyticsTracker) {
    return bi.b_2.c(CmpUseCasesFactory.INSTANCE.createCmpUseCases(appConfigApi, context, analyticsTracker));
  }
}
