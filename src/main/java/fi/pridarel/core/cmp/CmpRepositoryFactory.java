package fi.pridarel.core.cmp;

import fk.BaseAnalyticsTracker;

import android.content.Context;

import mediaapi.AppConfigApi;

/**
 * Returns a CmpDataSource built by CmpUseCasesFactory from the config API, context and tracker,
 * then passed through dagger.internal.Preconditions.checkNotNullFromProvides.
 */
public final class CmpRepositoryFactory {
  public static CmpDataSource createCmpRepository(AppConfigApi appConfigApi, Context context,
      BaseAnalyticsTracker analyticsTracker) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(CmpUseCasesFactory.INSTANCE.createCmpUseCases(appConfigApi, context, analyticsTracker));
  }
}
