/*
 * Has the same fields as SubscribeBody, but is a separate type for unsubscribe requests.
 */
package fi.pridarel.notifications.domain

import androidx.annotation.Keep

@Keep
data class UnSubscribeBody(val profile: String, val analytics_context: AnalyticsContext)
