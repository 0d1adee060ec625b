/*
 * Base ViewModel that turns a page request into a paged list of items and routes favourite and
 * notification toggles to use cases. Paging runs as a chain: a refresh timestamp restarts the
 * subclass's page flow, each non-null page is fetched, the fetched page picks grid or standard
 * content loading, and failures become a single empty item. Toggle actions run on the IO
 * dispatcher and report back through a one-shot UI event stream or a retained permission-check
 * state.
 */
package fi.pridarel.ruutu2.views.capi.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import app.analytics.UserInfo
import app.browsing.carousel.NavigationAction
import logging.Log2
import app.ui.viewholder.ListItem
import com.thirdpresence.ruutu.R
import fi.pridarel.browsing.componentapi.domain.CapiItemType
import fi.pridarel.browsing.componentapi.domain.CapiV2Page
import fi.pridarel.browsing.domain.usecase.BrowsingUseCases
import fi.pridarel.ruutu2.domain.usecase.FavoriteUseCases
import fi.pridarel.ruutu2.domain.usecase.SeriesNotificationUseCase
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import ui.EmptyListItem

@Suppress("EXPERIMENTAL_API_USAGE")
abstract class BaseViewModel(
    private val browsingUseCases: BrowsingUseCases,
    private val ioDispatcher: CoroutineDispatcher,
    private val favoriteUseCases: FavoriteUseCases,
    private val notificationsUseCases: SeriesNotificationUseCase
): ViewModel() {

    /**
     * Subclasses supply the page to show; null values are filtered out, so nothing loads until a
     * page is set.
     */
    abstract val pageFlow: StateFlow<Page?>

    /**
     * Starts at 0 so the content chain runs once at start; as a StateFlow it drops equal values,
     * so two refreshes in the same millisecond restart loading only once.
     */
    private val _timestampFlow = MutableStateFlow(0L)
    protected val timestampFlow = _timestampFlow.asStateFlow()

    /**
     * A rendezvous channel, so a send suspends until a collector of refreshFlow takes the value,
     * and each value reaches one collector.
     */
    protected val refreshChannel = Channel<UserInfo>()
    val refreshFlow = refreshChannel.receiveAsFlow()

    /**
     * The default wraps a single fetch in a cold flow, so each collection fetches again.
     */
    open fun fetchPage(page: Page): Flow<CapiV2Page?> {
        return flow { emit(browsingUseCases.fetchPage(page.id, page.type, page.params)) }
    }

    private suspend fun loadGridPage(page: CapiV2Page): Flow<PagingData<ListItem>> {
        return browsingUseCases.getComponentFromPage(page, viewModelScope)
    }

    private suspend fun loadStandardPage(page: CapiV2Page): Flow<PagingData<ListItem>> {
        return browsingUseCases.getContentForPage(page)
    }

    open suspend fun getContentForPage(capiPage: CapiV2Page): Flow<PagingData<ListItem>> {
        // The size check runs first, so an empty component list takes the standard path instead of
        // throwing in first(). One component typed "Grid" loads as a grid; two components,
        // whatever their types, load as standard.
        return if (capiPage.components.size == 1 && capiPage.components.first().type == "Grid") {
            loadGridPage(capiPage)
        } else {
            loadStandardPage(capiPage)
        }
    }

    private suspend fun contentFlowFor(page: Page): Flow<PagingData<ListItem>> {
        return fetchPage(page)
            .catch {
                Log2.instance.error(it, "Failed to load page: ${page.id}")
                emit(null)
            }
            .flatMapLatest { capiPage ->
                if (capiPage == null) {
                    flowOf(
                        PagingData.from(
                            listOf<ListItem>(
                                EmptyListItem()
                            )
                        )
                    )
                } else {
                    getContentForPage(capiPage)
                }
            }
            .catch {
                Log2.instance.error(it, "Failed to get page content: ${page.id}")
                emit(PagingData.from(listOf<ListItem>(EmptyListItem())))
            }
    }

    open val pagedContent: Flow<PagingData<ListItem>>
        get() {
            // Each timestamp change restarts from the current page, and flatMapLatest cancels the
            // previous page's load when a newer page or refresh arrives. Every read of this getter
            // builds and caches a new chain in viewModelScope.
            return timestampFlow
                .flatMapLatest { pageFlow.filterNotNull() }
                .flatMapLatest { page ->
                    contentFlowFor(page)
                        .flowOn(ioDispatcher)
                }
                .cachedIn(viewModelScope)
        }

    /**
     * With no replay, an event emitted while nothing collects is dropped.
     */
    private val _uiEvents = MutableSharedFlow<UiEvent>()
    val uiEvents = _uiEvents.asSharedFlow()

    /**
     * Holds the action to retry after the user answers a permission prompt; it stays in the state
     * until replaced.
     */
    private val _permissionCheck : MutableStateFlow<PermissionCheck?> = MutableStateFlow(null)
    val permissionCheckState = _permissionCheck.asStateFlow()

    data class PermissionCheck(
        var handled: Boolean,
        val action: () -> Unit
    )

    fun markPermissionHandled() {
        _permissionCheck.update { it?.copy(handled = false) }
    }

    sealed class UiEvent {
        data class Toast(val textResId: Int) : UiEvent()

        sealed class AuthEvent : UiEvent() {
            object LoginRequiredEvent : AuthEvent()
        }
    }

    /**
     * Only the favourite and notification actions are handled here; all other actions are ignored.
     */
    fun handleAction(action: NavigationAction) {
        when (action) {
            is NavigationAction.ToggleFavorite -> toggleFavorite(
                action.target.value,
                action.target.type
            )
            is NavigationAction.ToggleNotifications -> toggleNotifications(
                action.target.value,
                action.enabled
            )
            else -> Unit
        }
    }

    fun updateRefreshTime() {
        _timestampFlow.update { DateTime.now().millis }
    }


    /*
        Notifications / favorites handling
     */

    private fun toggleFavorite(value: String, type: CapiItemType) {
        // The result is mapped to a login request, a toast whose text depends on the new favourite
        // state, or an error toast.
        viewModelScope.launch(ioDispatcher) {
            when (val result = favoriteUseCases.toggleFavorite(value, type)) {
                FavoriteUseCases.FavoriteResult.NotLoggedIn -> {
                    _uiEvents.emit(UiEvent.AuthEvent.LoginRequiredEvent)
                }
                is FavoriteUseCases.FavoriteResult.Success -> {
                    Log2.instance.info("Favorite toggled.")
                    val textRes = if (result.wasEnabled) {
                        R.string.series_favorite_toast_series_added_as_favorite
                    } else {
                        R.string.series_favorite_toast_series_removed_as_favorite
                    }
                    _uiEvents.emit(UiEvent.Toast(textRes))
                }
                FavoriteUseCases.FavoriteResult.Failure -> {
                    Log2.instance.warn("Failed to toggle favourite.")
                    _uiEvents.emit(UiEvent.Toast(R.string.unknown_error))
                }
            }
        }
    }

    /**
     * checkPermissions defaults to true; the retry stored for a permission check passes false so
     * the second attempt skips the check.
     */
    private fun toggleNotifications(value: String, enabled: Boolean, checkPermissions: Boolean = true) {
        viewModelScope.launch(ioDispatcher) {
            val result = notificationsUseCases.setEpisodeNotifications(value, enabled, checkPermissions)
            when (result) {
                // A Disabled result is reported as a login-required event, the same event used for
                // favourites when the user is not logged in.
                SeriesNotificationUseCase.SetNotificationResult.Disabled -> {
                    _uiEvents.emit(UiEvent.AuthEvent.LoginRequiredEvent)
                }
                is SeriesNotificationUseCase.SetNotificationResult.Success -> {
                    Log2.instance.info("Notifications toggled.")
                    val textRes = if (result.wasEnabled) {
                        R.string.notifications_enabled
                    } else {
                        R.string.notifications_disabled
                    }
                    _uiEvents.emit(UiEvent.Toast(textRes))
                }
                SeriesNotificationUseCase.SetNotificationResult.Failed -> {
                    Log2.instance.warn("Failed to toggle favourite.")
                    _uiEvents.emit(UiEvent.Toast(R.string.unknown_error))
                }
                SeriesNotificationUseCase.SetNotificationResult.PermissionRequired -> {
                    _permissionCheck.update {
                        // The closure captures value and enabled, so running the stored action
                        // repeats the same toggle without the permission check.
                        PermissionCheck(false) {
                            toggleNotifications(value, enabled, false)
                        }
                    }
                }
            }
        }
    }

}
