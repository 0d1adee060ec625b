/*
 * Pairs a profile string with the analytics context as one body object.
 */
package fi.pridarel.notifications.domain

import androidx.annotation.Keep

@Keep
data class MessageReadBody(
    val profile: String,
    val analytics_context: AnalyticsContext
)
