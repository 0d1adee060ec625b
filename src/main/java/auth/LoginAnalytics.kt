/*
 * Logs the login start and login failure events, the failure carrying its message as the error
 * name.
 */
package auth

import app.analytics.Analytics
import app.analytics.AnalyticsEvent
import app.analytics.ParamKey

object LoginAnalytics {
    fun trackLoginStart() = Analytics.logEventWithPayload(AnalyticsEvent.LOGIN_START)

    fun logLoginFailure(message: String) =
        Analytics.logEventWithPayload(AnalyticsEvent.LOGIN_FAILURE, mapOf(ParamKey.ERROR_NAME to message))
}
