/*
 * Groups a list of message envelopes into one response object.
 */
package fi.pridarel.notifications.domain

import androidx.annotation.Keep

@Keep
data class MessagesResponse(
    val messages: List<MessageEnvelope>
)
