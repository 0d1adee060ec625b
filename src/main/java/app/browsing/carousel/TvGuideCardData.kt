/*
 * Models a TV guide card as a tree of list items: the card holds titled sections, each section
 * holds rows, and each row can turn its buttons into a dialog navigation action. The card and its
 * sections give view types by hashing their uuid or section title, and report the TV_GUIDE_CARD
 * and SPORTS_GUIDE_ITEM statuses. Rows are not list items themselves.
 */
package app.browsing.carousel

import fk.ImageKey
import app.browsing2.ViewType
import app.time.TimeUtils
import app.ui.viewholder.ListItem
import fi.pridarel.browsing.componentapi.domain.CapiV2Button
import fi.pridarel.browsing.componentapi.domain.Timebar
import org.joda.time.DateTime

data class TvGuideCardData(
    val uuid: String,
    val title: String,
    val images: Map<ImageKey, String?>,
    val sections: List<TvGuideSection>,
    val titleAction: NavigationAction?
) : ListItem {
    /**
     * Cards with the same uuid share a view type, but two different uuids can still hash to the
     * same value.
     */
    override val viewType: Int get() { return uuid.hashCode() }

    override fun getStatus(): ViewType { return ViewType.TV_GUIDE_CARD }

    data class TvGuideSection(
        val sectionTitle: String,
        val rows: List<TvGuideRow>,
    ) : ListItem {
        override val viewType: Int get() { return sectionTitle.hashCode() }

        override fun getStatus(): ViewType { return ViewType.SPORTS_GUIDE_ITEM }
    }

    data class TvGuideRow(
        val startTime: String,
        val title: String,
        val subtitle: String,
        val description: String,
        val progress: Timebar?,
        val isUpcoming: Boolean,
        val buttons: List<CapiV2Button>
    ) {
        // Prefers a button whose rule window contains the current time, else the first button without a window.
        fun buildRowAction(): NavigationAction.NavigateTvGuideDialog? {
            // The time is read once, so every button is checked against the same instant.
            val now = DateTime.now().millis

            // A button counts as timed only if it has both a start and an end; a button with just
            // one bound goes to the untimed group.
            val (timedButtons, untimedButtons) = buttons.partition { button ->
                button.rules?.start != null && button.rules?.end != null
            }

            val itemButton = timedButtons.find { button ->
                val start = TimeUtils.parseIsoDateTime(button.rules?.start ?: return@find false) ?: return@find false
                val end = TimeUtils.parseIsoDateTime(button.rules?.end ?: return@find false) ?: return@find false
                start.millis < now && end.millis > now
            } ?: untimedButtons.firstOrNull() ?: return null

            return NavigationAction.NavigateTvGuideDialog(
                dialogTitle = title,
                dialogDescription = description,
                dialogButtonText = itemButton.link?.label ?: "",
                onClickAction = itemButton.link?.target?.let { target -> NavigationAction.NavigateToPlayer(target) }
            )
        }
    }
}
