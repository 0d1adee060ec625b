package fi.pridarel.ruutu2.common.notifications

import fi.pridarel.notifications.domain.MessageEnvelope

/**
 * Empty has its own state apart from MessagesLoaded, which carries the loaded envelopes.
 */
sealed class MessagesState {
    object Loading : MessagesState()
    data class MessagesLoaded(val items: List<MessageEnvelope>) : MessagesState()
    object Empty : MessagesState()
}
