/*
 * Drives a search screen by loading one fixed component page and turning that page plus the
 * current query into paged search results. The query is kept in the saved state handle.
 * setSearchText writes it there and searchText re-emits it, so each new query re-runs the search.
 * If the page fails to load, the results show a single empty item.
 */
package fi.pridarel.ruutu2.views.search

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import fi.pridarel.browsing.componentapi.domain.CapiV2Page
import fi.pridarel.browsing.domain.usecase.BrowsingUseCases
import fi.pridarel.ruutu2.domain.usecase.FavoriteUseCases
import fi.pridarel.ruutu2.domain.usecase.SeriesNotificationUseCase
import fi.pridarel.ruutu2.views.capi.base.BaseViewModel
import fi.pridarel.ruutu2.views.capi.base.Page
import app.ui.viewholder.ListItem
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.stateIn
import ui.EmptyListItem
import timber.log.Timber

class SearchViewModel(
    favoriteUseCases: FavoriteUseCases,
    notificationsUseCases: SeriesNotificationUseCase,
    private val browsingUseCases: BrowsingUseCases,
    private val ioDispatcher: CoroutineDispatcher,
    private val savedState: SavedStateHandle,
) : BaseViewModel(browsingUseCases, ioDispatcher, favoriteUseCases, notificationsUseCases) {

    /**
     * Starts as null when no query is stored under "searchText".
     */
    private val searchText = savedState.getStateFlow<String?>("searchText", null)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    /**
     * Null is only the initial value; the single emitted page is fixed.
     */
    override val pageFlow =
        flowOf<Page?>(Page("700", "page"))
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    override fun fetchPage(page: Page) = flow { emit(browsingUseCases.fetchPage(page.id, page.type, page.params)) }

    private suspend fun fetchPages(page: CapiV2Page, searchText: String?) =
        browsingUseCases.getSearchResults(page, searchText)

    @OptIn(ExperimentalCoroutinesApi::class)
    override val pagedContent get() = timestampFlow.flatMapLatest { pageFlow.filterNotNull() }.flatMapLatest<Page, CapiV2Page?> {
        fetchPage(it)
    }.catch {
        Timber.e("Failed to get search page")
        // A null page makes the results show a single empty item
        emit(null)
    }.combine(searchText, ::Pair).flatMapLatest { pair ->
        pair.first?.let {
            // combine pairs the latest page with the latest query, so a new query searches the
            // already fetched page again without refetching it.
            fetchPages(
                it, pair.second
            )
        } ?: flowOf(PagingData.from(listOf<ListItem>(EmptyListItem())))
    }.cachedIn(viewModelScope).catch {
        // Errors after caching are only logged, and the flow then completes without further
        // results.
        Timber.e(
            it, "Failed to get search results"
        )
    }.flowOn(ioDispatcher)

    val currentSearchText: String? get() = searchText.value

    /**
     * Writing here updates searchText, which triggers a new search.
     */
    fun setSearchText(query: String) {
        savedState["searchText"] = query
    }

    companion object
}
