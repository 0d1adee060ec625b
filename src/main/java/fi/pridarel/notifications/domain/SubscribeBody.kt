/*
 * Carries the profile and analytics context for a subscribe request.
 */
package fi.pridarel.notifications.domain

import androidx.annotation.Keep

@Keep
data class SubscribeBody(val profile: String, val analytics_context: AnalyticsContext)
