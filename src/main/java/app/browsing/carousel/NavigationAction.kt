/*
 * Models the actions a carousel item can trigger as a closed hierarchy: toggles that change
 * notification or favorite state on a target, and navigation requests. Only the navigation branch
 * is Parcelable, so those actions can be written to a Parcel or Bundle, while toggles cannot.
 */
package app.browsing.carousel

import android.os.Parcelable
import fi.pridarel.browsing.componentapi.domain.CapiV2Target
import fi.pridarel.browsing.componentapi.domain.Rights
import kotlinx.parcelize.Parcelize

sealed class NavigationAction {

    sealed class ToggleAction : NavigationAction()

    data class ToggleNotifications(val target: CapiV2Target, val enabled: Boolean) : ToggleAction()
    data class ToggleFavorite(val target: CapiV2Target) : ToggleAction()

    /**
     * The target defaults to null. Only NavigateToTarget and NavigateToPlayer override it with a
     * non-null value, so code reading target must handle null for the default, sports guide and
     * dialog actions.
     */
    sealed class TargetNavigationAction(open val target: CapiV2Target? = null) : NavigationAction(), Parcelable

    @Parcelize
    data class NavigateToTarget(
        override val target: CapiV2Target,
        val params: Map<String, String>?
    ) : TargetNavigationAction(), Parcelable

    @Parcelize
    data class NavigateToPlayer(override val target: CapiV2Target) : TargetNavigationAction(),
        Parcelable

    @Parcelize
    object NavigateDefault : TargetNavigationAction(), Parcelable

    @Parcelize
    data class NavigateToSportsGuide(
        val url: String,
        val params: Map<String, String>
    ) : TargetNavigationAction(), Parcelable

    @Parcelize
    data class NavigateShowMoreDialog(
        val dialogTitle: String,
        val dialogDescription: String
    ) : TargetNavigationAction(), Parcelable

    @Parcelize
    data class NavigateToUpComingDialog(
        val dialogTitle: String,
        val paidRights: Rights?,
        val freeRights: Rights?
    ) : TargetNavigationAction(), Parcelable

    /**
     * onClickAction nests another navigation action, so the dialog's button can carry a follow-up
     * step, or none when null.
     */
    @Parcelize
    data class NavigateTvGuideDialog(
        val dialogTitle: String,
        val dialogDescription: String,
        val dialogButtonText: String,
        val onClickAction: TargetNavigationAction?
    ) : TargetNavigationAction(), Parcelable
}
