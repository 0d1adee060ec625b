/*
 * One analytics event with its number, name parts, parameters, device token, timestamp and client
 * version; platform defaults to "android".
 */
package fi.pridarel.browsing.richie

import androidx.annotation.Keep

@Keep
data class RichieAnalyticsEvent(
    val eventNumber: Int,
    val name: List<String>,
    val parameters: RichieEventParameters,
    val richieDeviceToken: String,
    val timestamp: Long,
    val clientVersionNumber: String,
    val platform: String = "android"
)
