/*
 * Holds the non-null Android data that each Message nests under platform_specific.
 */
package fi.pridarel.notifications.domain

import androidx.annotation.Keep

@Keep
data class PlatformSpecificData(
    val android: AndroidSpecificData,
)
