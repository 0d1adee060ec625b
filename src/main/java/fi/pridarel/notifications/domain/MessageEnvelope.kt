/*
 * Wraps a possibly absent message with its user, campaign, status and optional timestamp.
 */
package fi.pridarel.notifications.domain

import androidx.annotation.Keep

@Keep
data class MessageEnvelope(
    val message: Message?,
    val user_id: String,
    val campaign_id: String,
    val status: String,
    val timestamp: String?,
)
