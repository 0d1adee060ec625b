/*
 * Holds the grid page to show in saved state, loads its paged items through the base view model
 * and exposes the grid's title. loadGridFromBundle stores a Page under the grid key, and pageFlow
 * then emits it. Each loaded page first updates the title flow and sends a grid screen event, then
 * hands off to the base loading.
 */
package fi.pridarel.ruutu2.views.capi.grid

import android.os.Bundle

import androidx.lifecycle.SavedStateHandle
import androidx.paging.PagingData

import app.browsing.Grid as GridScreen
import app.ui.viewholder.ListItem

import fi.pridarel.browsing.componentapi.domain.CapiV2Page
import fi.pridarel.browsing.domain.usecase.BrowsingUseCases
import fi.pridarel.ruutu2.domain.usecase.FavoriteUseCases
import fi.pridarel.ruutu2.domain.usecase.SeriesNotificationUseCase
import fi.pridarel.ruutu2.views.capi.base.BaseViewModel
import fi.pridarel.ruutu2.views.capi.base.Page

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class GridViewModel(
    browsingUseCases: BrowsingUseCases,
    ioDispatcher: CoroutineDispatcher,
    favoriteUseCases: FavoriteUseCases,
    notificationsUseCases: SeriesNotificationUseCase,
    private val savedStateHandle: SavedStateHandle
) : BaseViewModel(browsingUseCases, ioDispatcher, favoriteUseCases, notificationsUseCases) {

    /**
     * Stays null until a page with a title loads, and keeps the last title, so a later page with
     * no title leaves the old value in place.
     */
    private val _title = MutableStateFlow<String?>(null)
    private val titleFlow = _title.asStateFlow()

    override suspend fun getContentForPage(capiPage: CapiV2Page): Flow<PagingData<ListItem>> {
        // A page with no components uses the page heading. The first component's label takes
        // precedence over the page heading.
        val title = capiPage.components.firstOrNull()?.label?.text ?: capiPage.heading.label.text

        // Example: a first component whose label text is "Movies" gives "Movies"; no components,
        // or a null label or text, with heading text "Series" gives "Series"; a null result
        // updates nothing.
        title?.let {
            _title.value = it
            refreshChannel.trySend(GridScreen(it))
        }
        return super.getContentForPage(capiPage)
    }

    override val pageFlow: StateFlow<Page?> get() {
        // Emits null until loadGridFromBundle stores a Page under this same key, and follows later
        // writes to it.
        return savedStateHandle.getStateFlow("CURRENT_GRID_VIEW_KEY", null)
    }

    /**
     * Returns the read-only view of _title, so callers can observe the title but never set it.
     */
    fun getTitleFlow(): StateFlow<String?> {
        return titleFlow
    }

    /**
     *  loads selected grid from the given arguments into the saved state
     */
    fun loadGridFromBundle(arguments: Bundle?) {
        val intentGridId = arguments?.getString("GRID_ID")
        val intentGridType = arguments?.getString("GRID_TYPE")
        val intentGridParams = arguments?.getSerializable("GRID_PARAMS")

        // Params that are missing or not a HashMap become null rather than throwing; the entry
        // types are not checked.
        @Suppress("UNCHECKED_CAST")
        val params: HashMap<String, String>? = intentGridParams as? HashMap<String, String>

        // A null bundle or a missing id or type leaves the saved grid page unchanged; missing
        // params become an empty map.
        if (intentGridId != null && intentGridType != null) {
            val gridParams = params ?: mapOf()

            savedStateHandle["CURRENT_GRID_VIEW_KEY"] = Page(intentGridId, intentGridType, gridParams)
        }
    }

    companion object
}
