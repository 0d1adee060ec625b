/*
 * Turns the push notifications stream from DeviceRegistration into list items for the
 * notifications center. Each MessagesState maps to an empty, loading or card list, and when
 * notifications are disabled an alert item is placed first. Timestamps become display labels
 * through formatDate. The stream is refreshed when collection starts and through
 * refreshNotifications, and markUnreadAsRead reports unread campaign ids as read with an in-app
 * messages analytics context.
 */
package fi.pridarel.ruutu2.views.notifications

import analytics.AnalyticsSource
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dateformat.DateTimeFormatters
import app.time.TimeUtils as DateFormats
import fi.pridarel.ruutu2.common.notifications.DeviceRegistration
import fi.pridarel.ruutu2.common.notifications.MessagesState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.rx2.asFlow
import logging.Log2
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormatter
import ui.EmptyListItem as EmptyStateItem
import ui.LoadingViewHolderData as LoadingStateItem
import app.viewdata.AlertMessageViewHolderData
import ui.EmptyListItem as EmptyNotificationsViewHolderData
import app.viewdata.NotificationCardViewHolderData
import app.ui.viewholder.ListItem

class NotificationsCenterBrowsingViewModel(
    private val tntRepository: DeviceRegistration,
) : ViewModel() {

    /**
     * Formats a timestamp for display, or returns an empty string if it cannot be parsed.
     */
    private fun formatDate(dateStr: String): String {
        // Any parse failure is caught and logged and turns into an empty label. This includes the
        // empty string passed for a missing timestamp. A parsed date strictly after today's start,
        // including a future one, gets the fixed today label. A time exactly at midnight today
        // falls through to DateFormats.format.
        val fmt: DateTimeFormatter = DateTimeFormatters.forParsing()
        val formattedDate: DateTime? = try {
            fmt.parseDateTime(dateStr)
        } catch (e: Throwable) {
            Log2.logger.error(e, "Error on parsing datetime: $dateStr")
            null
        }
        return when {
            formattedDate == null -> ""

            // If the date is from today, let's just say "Tänään"
            formattedDate.isAfter(DateFormats.startOfDay(DateFormats.now())) -> "T\u00e4n\u00e4\u00e4n"
            else -> String.format("%s", DateFormats.format(formattedDate))
        }
    }

    fun getDataForPage(notificationManager: NotificationManagerCompat): Flow<List<ListItem>> {
        // The enabled flag is read once, when this is called, and paired with every messages
        // state. For example, a loaded state with two items while notifications are disabled
        // yields an alert followed by two cards, three items in all. onStart asks for a refresh
        // before the upstream is collected. stateIn starts with a single empty item and keeps the
        // upstream alive for 5 seconds after the last subscriber leaves.
        return tntRepository.pushNotifications.notificationsStream().asFlow()
            .combine(flowOf(areNotificationsEnabled(notificationManager))) { messagesState: MessagesState, notificationsEnabled: Boolean ->
                when (messagesState) {
                    is MessagesState.Empty -> listOf(EmptyStateItem())
                    is MessagesState.Loading -> listOf(LoadingStateItem())
                    is MessagesState.MessagesLoaded -> {
                        // A loaded but empty list shows the same kind of empty item as the Empty
                        // state.
                        val notifications = if (messagesState.items.isEmpty()) {
                            listOf(EmptyNotificationsViewHolderData())
                        } else {
                            messagesState.items.map {
                                // Missing message fields become empty strings, while a missing
                                // deeplink stays null.
                                NotificationCardViewHolderData(
                                    title = it.message?.title ?: "",
                                    subtitle = it.message?.subtitle ?: "",
                                    body = it.message?.body ?: "",
                                    timestamp = formatDate(it.timestamp ?: ""),
                                    deeplink = it.message?.platform_specific?.android?.deeplink,
                                )
                            }
                        }

                        // Show an alert if notifications are disabled
                        if (notificationsEnabled) {
                            notifications
                        } else {
                            listOf(AlertMessageViewHolderData()) + notifications
                        }
                    }
                }
            }
            .onStart { tntRepository.pushNotifications.refresh() }
            .stateIn(
                viewModelScope,
                SharingStarted.WhileSubscribed(5000L),
                initialValue = listOf(EmptyStateItem()),
            )
    }

    /**
     * Set all unread in-app messages as read.
     */
    fun markUnreadAsRead() {
        // This uses the current snapshot rather than the stream, so nothing is sent unless
        // messages are already loaded.
        val currentState = tntRepository.pushNotifications.currentNotifications()
        if (currentState is MessagesState.MessagesLoaded) {
            // Only items whose status equals exactly "UNREAD" are included.
            val unreadNotifications = currentState.items.filter { it.status == "UNREAD" }

            // markAsRead is called even when no item is unread, in which case it receives an empty
            // id list.
            tntRepository.pushNotifications.markAsRead(
                unreadNotifications.map { it.campaign_id },
                tntRepository.createAnalyticsContext(AnalyticsSource.IN_APP_MESSAGES),
            )
        }
    }

    fun refreshNotifications() {
        // Refreshed results reach the screen through the stream that getDataForPage collects.
        tntRepository.pushNotifications.refresh()
    }
}
