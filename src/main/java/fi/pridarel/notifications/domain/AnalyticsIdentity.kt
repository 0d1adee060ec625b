/*
 * Wraps the one device id string carried as the analytics identity.
 */
package fi.pridarel.notifications.domain

import androidx.annotation.Keep

@Keep
data class AnalyticsIdentity(
    val device_id: String
)
