/*
 * Holds the sports guide's state: the component to show and the number of selected sports series.
 * The component is stored in SavedStateHandle, so it survives process recreation.
 * saveCurrentComponent writes it, and view reacts by loading paged list items for it on
 * ioDispatcher. Toggle actions are only logged.
 */
package fi.pridarel.ruutu2.views.capi.sports_guide

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import app.browsing.carousel.NavigationAction
import logging.Log2
import app.ui.viewholder.ListItem
import fi.pridarel.browsing.domain.usecase.BrowsingUseCases
import fi.pridarel.ruutu2.domain.usecase.SportsFilterUseCase
import fi.pridarel.ruutu2.views.capi.base.Component
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

class SportsGuideViewModel(
    private val browsingUseCases: BrowsingUseCases,
    private val sportsGuideFilteringUseCase: SportsFilterUseCase,
    private val savedStateHandle: SavedStateHandle,
    private val ioDispatcher: CoroutineDispatcher
) : ViewModel() {
    private val currentComponent =
        savedStateHandle.getStateFlow<Component?>(CURRENT_COMPONENT_KEY, null)

    /**
     * Each call builds a new StateFlow that starts at null until the first set of ids is counted.
     * Upstream collection continues for 5000 ms after the last subscriber leaves.
     */
    fun getSelectedSeriesQuantity(): Flow<Int?> =
        sportsGuideFilteringUseCase.observeSportsSeriesIds()
            .map { it.size }
            .flowOn(ioDispatcher)
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    /**
     * Emits nothing until a component is saved. flatMapLatest cancels the previous component's
     * load when a new one arrives, and cachedIn shares the paged data within viewModelScope.
     */
    val view: Flow<PagingData<ListItem>> =
        currentComponent
            .filterNotNull()
            .flatMapLatest { component ->
                browsingUseCases.getComponent(
                    component.url,
                    component.params,
                    viewModelScope
                )
                    .flowOn(ioDispatcher)
            }
            .cachedIn(viewModelScope)

    fun saveCurrentComponent(url: String, params: Map<String, String>) {
        savedStateHandle[CURRENT_COMPONENT_KEY] =
            Component(url, params)
    }

    fun handleAction(action: NavigationAction.ToggleAction) {
        Log2.d("$action not handled.")
    }

    companion object {
        private const val CURRENT_COMPONENT_KEY = "CURRENT_COMPONENT_KEY"
    }
}
