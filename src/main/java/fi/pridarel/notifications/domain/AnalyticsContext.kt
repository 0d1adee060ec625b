/*
 * Bundles consents, device, identity and a refer string into one analytics payload.
 */
package fi.pridarel.notifications.domain

import androidx.annotation.Keep

@Keep
data class AnalyticsContext(
    val consents: AnalyticsConsents,
    val device: AnalyticsDevice,
    val identity: AnalyticsIdentity,
    val refer: String
)
