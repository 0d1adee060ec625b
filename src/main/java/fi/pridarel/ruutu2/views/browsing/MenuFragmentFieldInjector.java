/*
 * Static setters that write the menu data source, typed as an analytics tracker, and the event
 * logger directly into a MenuFragment.
 */
package fi.pridarel.ruutu2.views.browsing;

import fk.BaseAnalyticsTracker;

import app.analytics.ActivityListener;

public final class MenuFragmentFieldInjector {
	public static void injectMenuDataSource(MenuFragment instance, BaseAnalyticsTracker menuDataSource) {
		instance.menuDataSource = menuDataSource;
	}

	public static void injectEventLogger(MenuFragment instance, ActivityListener eventLogger) {
		instance.eventLogger = eventLogger;
	}
}
