/*
 * Turns navigation requests into NavTarget values for the UI layer. Content, grid, page and search
 * targets are built directly from ids. Player targets need a suspend fetch from
 * DynamicGatlingApiRepository, and the fetched Programme is sorted into a NavigationResult; a
 * failed fetch becomes an error dialog target instead of an exception. navigateTo and handleAction
 * are the entry points for CapiV2Target values and carousel actions. The other helpers fall back
 * to page "200", the id navigateToHome also uses, when an id is null or blank.
 */
package fi.pridarel.ruutu2.domain.usecase

import android.os.Parcelable
import app.browsing.carousel.NavigationAction
import fi.pridarel.browsing.componentapi.domain.CapiItemType
import fi.pridarel.browsing.componentapi.domain.CapiV2Target
import fi.pridarel.core.cos.api.DynamicGatlingApiRepository
import fi.pridarel.ruutu2.views.capi.nav.ErrorDialog
import fi.pridarel.ruutu2.views.capi.nav.NavDestination
import fi.pridarel.ruutu2.views.capi.nav.NavTarget
import fi.pridarel.ruutu2.views.capi.nav.ShowMoreDialog
import fi.pridarel.ruutu2.views.capi.nav.SingletonTarget
import fi.pridarel.ruutu2.views.capi.nav.TvGuideDialog
import fi.pridarel.ruutu2.views.capi.nav.UpComingDialog
import kotlinx.parcelize.Parcelize
import timber.log.Timber
import app.video.Channel
import app.video.Programme
import app.video.Video
import app.video.VideoItem
import app.video.VideoItem2

class NavigationUseCase(
    private val dynamicGatlingApiRepository: DynamicGatlingApiRepository
) {
    sealed class NavigationResult() : Parcelable {
        @Parcelize
        data class StreamNotStarted(val basePlayable: Programme) : NavigationResult()

        @Parcelize
        data class NotAvailable(val basePlayable: Programme) : NavigationResult()

        @Parcelize
        data class Success(val basePlayable: Programme) : NavigationResult()
    }

    /**
     * SERIES and MOVIE become content targets typed "series" and "movie", GRID becomes a grid
     * target typed "grid", and the four playable types go through navigateToPlayer, so MOVIE never
     * reaches the player from here. Unhandled types are logged and give null, which callers must
     * handle.
     */
    suspend fun navigateTo(target: CapiV2Target, params: Map<String, String>? = null): NavTarget? {
        Timber.d("Navigating to $target")
        return when (target.type) {
            CapiItemType.PAGE -> pageDestination(target.value, params)
            CapiItemType.SERIES -> contentDestination(target.value, "series", params)
            CapiItemType.MOVIE -> contentDestination(target.value, "movie", params)
            CapiItemType.GRID -> gridDestination(target.value, "grid", params)
            CapiItemType.VIDEO, CapiItemType.LIVE, CapiItemType.STREAM, CapiItemType.CHANNEL -> navigateToPlayer(
                target
            )

            else -> {
                Timber.e("Invalid target type. Not handled. $target")
                null
            }
        }
    }

    /**
     * Blank or null ids fall back to "200". Only "2010" and "2020" become a grid target typed
     * "page": navigateToPage("2010") gives GridTarget("2010", "page", null), while
     * navigateToPage("700") goes through pageDestination and gives a SearchTarget.
     */
    fun navigateToPage(pageId: String?): NavTarget {
        val navigatePageId = if (pageId.isNullOrBlank()) "200" else pageId
        return if (navigatePageId == "2010" || navigatePageId == "2020") {
            gridDestination(navigatePageId, "page")
        } else {
            pageDestination(navigatePageId)
        }
    }

    private fun contentDestination(
        id: String,
        type: String,
        params: Map<String, String>? = null
    ) =
        NavTarget.ContentTarget(id, type, params)

    private fun gridDestination(
        id: String,
        type: String,
        params: Map<String, String>? = null
    ) =
        NavTarget.GridTarget(id, type, params)

    // Page id "700" gets its own target, every other id opens a regular page
    private fun pageDestination(id: String, params: Map<String, String>? = null): NavTarget {
        return if (id == "700") {
            NavTarget.SearchTarget(id)
        } else {
            NavTarget.PageTarget(id, params)
        }
    }


    /**
     * Any throwable from the fetch or from the sorting step is logged and turned into an
     * ErrorDialog with PLAYER_CANNOT_BE_OPENED. This includes the IllegalStateException thrown for
     * unsupported types, so failures reach the caller as a dialog target.
     */
    private suspend fun navigateToPlayer(target: CapiV2Target): NavTarget {
        return try {
            NavTarget.PlayerTarget(getBasePlayable(target))
        } catch (t: Throwable) {
            Timber.e(t, "Error on getting baseplayable for player.")
            NavTarget.DialogTarget(ErrorDialog(ErrorDialog.ErrorCode.PLAYER_CANNOT_BE_OPENED))
        }
    }

    private fun menuDestination(function: String) = NavTarget.ProfileTarget(function)

    private fun webDestination(url: String, params: Map<String, String>): NavTarget =
        NavTarget.SportsGuideTarget(url, params)

    private suspend fun getBasePlayable(target: CapiV2Target): NavigationResult {
        // MOVIE and VIDEO load as an episode (videos/2 gives a VideoItem2, which is no Programme). Any other unlisted type throws here, and navigateToPlayer
        // turns that into the error dialog.
        val basePlayable: Programme = when (target.type) {
            CapiItemType.MOVIE -> dynamicGatlingApiRepository.getEpisodeSuspend(target.value)
            CapiItemType.VIDEO -> dynamicGatlingApiRepository.getEpisodeSuspend(target.value)
            CapiItemType.LIVE, CapiItemType.STREAM -> dynamicGatlingApiRepository.getVideoStream(target.value)
            CapiItemType.CHANNEL -> dynamicGatlingApiRepository.getChannelSuspend(target.value)
            else -> throw IllegalStateException("Target cannot be opened to player.")
        }

        // The checks run in order and the first match wins. A Video that is not ready or a Channel
        // without a live stream counts as not started. A VideoItem that is not playable or a
        // VideoItem2 without valid rights counts as not available. Everything else, including
        // types matching none of these, is Success.
        return when {
            basePlayable is Video && basePlayable.isReadyToPlay.not() -> NavigationResult.StreamNotStarted(
                basePlayable
            )

            basePlayable is Channel && basePlayable.hasLiveStream
                .not() -> NavigationResult.StreamNotStarted(basePlayable)

            basePlayable is VideoItem && basePlayable.isPlayable
                .not() -> NavigationResult.NotAvailable(basePlayable)

            basePlayable is VideoItem2 && basePlayable.hasValidRights()
                .not() -> NavigationResult.NotAvailable(basePlayable)

            else -> NavigationResult.Success(basePlayable)
        }
    }

    fun isProfileMenu(actionId: String?) = actionId == "profile_menu"

    fun isHomePage(actionId: String?) = actionId == "200"

    fun isErrorPage(actionId: String?) = actionId == "700"

    /**
     * Only "profile_menu" yields a ProfileTarget; any other function is logged as a warning and
     * gives null.
     */
    fun resolveMenu(function: String): NavTarget.ProfileTarget? {
        if (!isProfileMenu(function)) {
            Timber.w("Menu function not handled: $function")
            return null
        }
        return menuDestination(function)
    }

    fun navigateToHome() = pageDestination("200")

    /**
     * Unlike navigateToPage, this skips the grid check, so "2010" gives a PageTarget here; "700"
     * still becomes a SearchTarget.
     */
    fun navigateToPageOrHome(pageId: String?): NavTarget {
        val navigatePageId = if (pageId.isNullOrBlank()) "200" else pageId
        return pageDestination(navigatePageId)
    }

    /**
     * A null or blank id falls back to the page "200" target instead of building an empty content
     * target; navigateToMovie follows the same rule.
     */
    fun navigateToSeries(seriesId: String?) =
        if (seriesId.isNullOrBlank()) {
            pageDestination("200")
        } else {
            contentDestination(seriesId, "series")
        }

    fun navigateToMovie(movieId: String?) =
        if (movieId.isNullOrBlank()) {
            pageDestination("200")
        } else {
            contentDestination(movieId, "movie")
        }

    /**
     * Closing is expressed as showing SingletonTarget, and a NavigateDefault action in
     * handleAction produces the same target.
     */
    fun closeDialog(): NavTarget = showDialog(SingletonTarget)

    fun showDialog(dialog: NavDestination): NavTarget = NavTarget.DialogTarget(dialog)

    /**
     * NavigateToTarget goes through the type dispatch in navigateTo and can give null.
     * NavigateToPlayer skips that dispatch and always tries the player, so this is the only way a
     * MOVIE target reaches getBasePlayable. Dialog actions copy their fields into the matching
     * dialog destination.
     */
    suspend fun handleAction(action: NavigationAction.TargetNavigationAction): NavTarget? = when (action) {
        is NavigationAction.NavigateToTarget -> navigateTo(action.target, action.params)
        is NavigationAction.NavigateToPlayer -> navigateToPlayer(action.target)
        is NavigationAction.NavigateToSportsGuide -> webDestination(
            action.url,
            action.params
        )

        is NavigationAction.NavigateDefault -> showDialog(SingletonTarget)
        is NavigationAction.NavigateTvGuideDialog -> showDialog(
            TvGuideDialog(
                action.dialogTitle,
                action.dialogDescription,
                action.dialogButtonText,
                action.onClickAction
            )
        )

        is NavigationAction.NavigateShowMoreDialog -> showDialog(
            ShowMoreDialog(
                action.dialogTitle,
                action.dialogDescription
            )
        )

        is NavigationAction.NavigateToUpComingDialog -> showDialog(
            UpComingDialog(
                action.dialogTitle,
                action.freeRights,
                action.paidRights
            )
        )
    }
}
