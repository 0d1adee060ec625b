package fi.pridarel.ruutu2.views;

import fk.BaseAnalyticsTracker;

/** Sets the injected fields of BaseCastActivity */
public final class OuterActivityFieldInjector {
    /**
     * Writes pridarelEnv directly, so that field must stay visible to this package.
     */
    public static void injectDependency(BaseCastActivity instance, BaseAnalyticsTracker repository) {
        instance.pridarelEnv = repository;
    }
}
