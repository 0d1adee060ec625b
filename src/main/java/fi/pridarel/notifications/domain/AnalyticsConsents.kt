/*
 * Holds five integer consent values carried inside the analytics context.
 */
package fi.pridarel.notifications.domain

import androidx.annotation.Keep

@Keep
data class AnalyticsConsents(
    val sppd: Int,
    val spcx: Int,
    val spad: Int,
    val spma: Int,
    val spam: Int
)
