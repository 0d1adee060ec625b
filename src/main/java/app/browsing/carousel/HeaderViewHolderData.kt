/*
 * Holds the data for a header list item and turns its buttons into pairs of button and navigation
 * action for the header view. Its view type comes from the uuid and its status is always HEADER.
 * getButtonActions first keeps only the buttons allowed by the current favourite state. It then
 * maps each kept button's link target to an action. For series it adds one more button, which
 * switches notifications for contentId.
 */
package app.browsing.carousel

import fk.ImageKey
import app.browsing2.ViewType
import app.ui.viewholder.ListItem
import fi.pridarel.browsing.componentapi.domain.CapiItemType
import fi.pridarel.browsing.componentapi.domain.CapiV2Button
import fi.pridarel.browsing.componentapi.domain.CapiV2Link
import fi.pridarel.browsing.componentapi.domain.CapiV2Target
import fi.pridarel.browsing.componentapi.domain.Rights
import fi.pridarel.browsing.componentapi.domain.Timebar

data class HeaderViewHolderData(
    val uuid: String,
    val contentId: String,
    val type: String,
    val title: String,
    val subtitle: String,
    val description: String,
    val duration: Int?,
    val images: Map<ImageKey, String>,
    val warningSymbols: WarningSymbols,
    val paidRights: Rights?,
    val freeRights: Rights?,
    val ageLimit: Int?,
    val timebar: Timebar?,
    val isFavorite: Boolean,
    val notificationsTurnedOn: Boolean,
    val showMoreAction: NavigationAction.TargetNavigationAction = NavigationAction.NavigateShowMoreDialog(title, description),
    val buttons: List<CapiV2Button>,
    val previewVideoUrl: String?
) : ListItem {
    /**
     * The view type comes from the uuid's hash, so items with equal uuids share a view type, and
     * different uuids can still collide.
     */
    override val viewType: Int
        get() = uuid.hashCode()

    override fun getStatus(): ViewType
        = ViewType.HEADER

    // Buttons with a favourite rule are shown only when it matches the current favourite state;
    // series additionally get a notifications toggle.
    fun getButtonActions(): List<Pair<CapiV2Button, NavigationAction?>> {
        val resultList = buttons
            .filter {
                // A button with no rules always passes. A button whose rules exist but whose
                // isFavorite is null is dropped, because null never equals the Boolean isFavorite.
                it.rules == null || it.rules?.isFavorite == isFavorite
            }.map {
                val target = it.link?.target
                val params = it.link?.params
                // A missing link or target gives a null action. A target with a favourite rule
                // becomes ToggleFavorite, and any other target becomes NavigateToTarget with the
                // link params.
                val action = target?.let { target ->
                    it.rules?.isFavorite?.let { _ ->
                        NavigationAction.ToggleFavorite(target)
                    } ?: NavigationAction.NavigateToTarget(
                        target,
                        params as Map<String, String>?,
                    )
                }
                it to action
            }
        // Only the exact string "series" adds the notifications button; every other type returns
        // the filtered list unchanged.
        return if (type == "series") {
            val notificationsTarget =
                CapiV2Target(
                    type = CapiItemType.SERIES,
                    value = contentId,
                )
            // The icon shows the current state: a filled icon when notifications are on and the
            // border icon when they are off.
            val notificationsButton =
                CapiV2Button(
                    link =
                    CapiV2Link(
                        action = null,
                        target = notificationsTarget,
                        params = null,
                    ),
                    rules = null,
                    icon =
                    if (notificationsTurnedOn) {
                        "notifications"
                    } else {
                        "notifications_border"
                    },
                    dense = false,
                    icon_suffix = false,
                    primary = false,
                )
            // The notifications button is appended after the filtered buttons. Its action carries
            // the opposite state, so if notificationsTurnedOn is true it sends
            // ToggleNotifications(target, false).
            resultList + (
                notificationsButton to
                    NavigationAction.ToggleNotifications(
                        notificationsTarget,
                        !notificationsTurnedOn,
                    )
                )
        } else {
            resultList
        }
    }
}
