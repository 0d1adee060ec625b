/*
 * Stores the given ActivityListener directly in the dialog's screenTracker field, with no null
 * check.
 */
package fi.pridarel.ruutu2.views.capi.sports_guide;

import app.analytics.ActivityListener;

public final class SportsFilteringInjector {

    public static void injectFactory(SportsFilteringDialog target, ActivityListener factory) {
        target.screenTracker = factory;
    }
}
