/*
 * Writes the given ActivityListener into a BaseFragment's screenTracker field.
 */
package fi.pridarel.ruutu2.views.capi.base;

import app.analytics.ActivityListener;

public final class BaseFragmentFieldInjector {
	public static void injectField(BaseFragment instance, ActivityListener field) {
		instance.screenTracker = field;
	}
}
