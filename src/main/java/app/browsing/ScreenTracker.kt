/*
 * Reports screens to analytics when an activity is ready. The sport filter screen is sent as an
 * event, and every other UserInfo is tracked as a screen with its user id, followed by a metrics
 * report.
 */
package app.browsing

import android.app.Activity
import app.analytics.ActivityListener
import app.analytics.Analytics
import app.analytics.AnalyticsEvent
import app.analytics.UserInfo
import logging.Log2 as Log
import metrics.MetricsReporter

class ScreenTracker : ActivityListener {
    override fun onActivityReady(activity: Activity?, event: UserInfo) {
        // Without an activity nothing is logged or reported.
        activity ?: return
        Log.log("Tracking screen: $event: ${event.screenName} ");
        when (event) {
            is SportFilterScreen -> {
                // This screen sends only the event, with no screen tracking and no metrics report.
                Analytics.logEventWithPayload(AnalyticsEvent.SPORTS_FILTER_OPEN)
            }
            else -> {
                Analytics.trackScreen(activity, event.screenName, event.userId)
                MetricsReporter.report()
            }
        }
    }
}
