/*
 * Describes the device by platform, client version, version and type strings.
 */
package fi.pridarel.notifications.domain

import androidx.annotation.Keep

@Keep
data class AnalyticsDevice(
    val platform: String,
    val client_version: String,
    val version: String,
    val type: String
)
