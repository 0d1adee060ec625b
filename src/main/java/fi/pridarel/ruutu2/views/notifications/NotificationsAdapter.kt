/*
 * Turns a RecyclerView view type integer into the matching view holder and hands each holder the
 * callback handler it needs. createViewHolder finds the ViewType whose type equals the integer. An
 * unmatched integer gives null, which falls to the else branch and throws. The handlers are
 * nullable, and the settings fragment passes null for cardActions.
 */
package fi.pridarel.ruutu2.views.notifications

import android.view.LayoutInflater
import android.view.ViewGroup
import app.browsing2.ViewHolderAdapter
import app.browsing2.ViewType
import app.notifications.EmptyNotificationViewHolder
import app.content.ui.ContentRowViewHolder
import app.textdisplay.TextDisplayViewHolder
import alertmessage.AlertMessageViewHolder
import app.failed.FailedToLoadViewHolder
import globalreference.GlobalReferenceViewHolder
import loading.LoadingViewHolder
import card.NotificationCardViewHolder
import preferencetitle.PreferenceTitleViewHolder
import actions.AlertMessageActions
import actions.CardActions
import actions.PreferenceActions
import listeners.ClickListener

class NotificationsAdapter(
    private val onClickListener: ClickListener,
    private val cardActions: CardActions?,
    private val preferenceActions: PreferenceActions?,
    private val alertMessageActions: AlertMessageActions?
) : ViewHolderAdapter() {

    override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int) =
        when (ViewType.values().find { it.type == viewType }) {
            ViewType.EMPTY -> EmptyNotificationViewHolder(parent)
            ViewType.FAILED_TO_LOAD -> FailedToLoadViewHolder(parent, onClickListener)
            ViewType.LOADING -> LoadingViewHolder(parent)
            // Built with null card actions when the settings fragment creates the adapter.
            ViewType.NOTIFICATION_CARD -> NotificationCardViewHolder(parent, cardActions)
            ViewType.TEXT_DISPLAY -> TextDisplayViewHolder(parent)
            ViewType.GLOBAL_REFERENCE -> GlobalReferenceViewHolder(parent, preferenceActions)
            ViewType.PREFERENCE_TITLE -> PreferenceTitleViewHolder(parent)
            // This row and GLOBAL_REFERENCE rows share preferenceActions, so toggles from both
            // reach the same onPreferenceChanged.
            ViewType.CONTENT_PREFERENCE -> ContentRowViewHolder(parent, preferenceActions)
            ViewType.ALERT_MESSAGE -> AlertMessageViewHolder(parent, alertMessageActions)
            else -> throw IllegalStateException("View type not handled. $viewType")
        }
}
