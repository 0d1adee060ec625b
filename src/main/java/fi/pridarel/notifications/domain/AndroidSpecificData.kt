/*
 * Carries Android-only message data, which is one nullable deeplink string.
 */
package fi.pridarel.notifications.domain

import androidx.annotation.Keep

@Keep
data class AndroidSpecificData(
    val deeplink: String?,
)
