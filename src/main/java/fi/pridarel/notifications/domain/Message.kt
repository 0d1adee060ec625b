/*
 * Holds a message's nullable display fields and id, plus non-null platform-specific data.
 */
package fi.pridarel.notifications.domain

import androidx.annotation.Keep

@Keep
data class Message(
    val title: String?,
    val body: String?,
    val subtitle: String?,
    val image: String?,
    val id: String?,
    val platform_specific: PlatformSpecificData,
)
