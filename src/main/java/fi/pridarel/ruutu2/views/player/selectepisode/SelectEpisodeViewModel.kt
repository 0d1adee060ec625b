/*
 * Chooses an episode: the page to browse is kept in SavedStateHandle, fetched, and turned into a
 * list of labelled carousels, and the carousel picked by index supplies paged content.
 * savePlayable writes the page request that pageFlow reads. currentViewFlow fetches that page and
 * maps it into the shared carousel list. episodeLabels and pagedContent both come from that list,
 * the latter combined with currentIndex. Navigation targets go out through a channel that the
 * screen collects through navigationEvents.
 */
package fi.pridarel.ruutu2.views.player.selectepisode

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import app.browsing.carousel.CarouselViewHolderData
import tvguide.SportsTvGuideItem
import tvguide.TvGuideItem
import app.ui.items.ErrorItems
import app.ui.viewholder.ListItem
import app.video.Channel
import app.video.Programme
import app.video.Video
import app.video.VideoItem
import app.video.VideoItem2
import fi.pridarel.browsing.componentapi.domain.CapiV2Page
import fi.pridarel.browsing.componentapi.domain.CapiV2Target
import fi.pridarel.browsing.domain.usecase.BrowsingUseCases
import fi.pridarel.ruutu2.domain.usecase.FavoriteUseCases
import fi.pridarel.ruutu2.domain.usecase.NavigationUseCase
import fi.pridarel.ruutu2.domain.usecase.SeriesNotificationUseCase
import fi.pridarel.ruutu2.views.capi.base.BaseViewModel
import fi.pridarel.ruutu2.views.capi.base.Page
import fi.pridarel.ruutu2.views.capi.nav.ErrorDialog
import fi.pridarel.ruutu2.views.capi.nav.NavTarget
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import logging.Log2

@Suppress("CheckResult")
class SelectEpisodeViewModel(
    private val browsingUseCases: BrowsingUseCases,
    private val ioDispatcher: CoroutineDispatcher,
    private val savedState: SavedStateHandle,
    favoriteUseCases: FavoriteUseCases,
    notificationsUseCases: SeriesNotificationUseCase,
    private val navigationUseCase: NavigationUseCase
) : BaseViewModel(
    browsingUseCases, ioDispatcher,
    favoriteUseCases, notificationsUseCases
) {

    companion object {
        private const val CURRENT_SERIES_PAGE_ID = "CURRENT_SERIES_PAGE"
    }

    /**
     * Starts at 0, the first carousel. An index outside the list throws inside combine in
     * pagedContent, and that flow's catch turns the error into error items.
     */
    private val currentIndex: MutableStateFlow<Int> = MutableStateFlow(0)

    private val _navigationChannel = kotlinx.coroutines.channels.Channel<NavTarget>()
    val navigationEvents: Flow<NavTarget> = _navigationChannel.receiveAsFlow()

    /**
     * flatMapLatest cancels an unfinished fetch when a new page is saved. Eager sharing with
     * replay 1 starts the work when the view model is built, and late collectors get the latest
     * list.
     */
    private val currentViewFlow: SharedFlow<List<CarouselViewHolderData>> = pageFlow
        .filterNotNull()
        .flatMapLatest { page ->
            fetchPage(page).catch<CapiV2Page?> { error ->
                Log2.logger.warn("Failed to get page")
                // Because catch sits on the inner fetch flow, pageFlow keeps running after a
                // failure, so a later saved page still triggers a new fetch.
                emit(null)
            }
        }.flatMapLatest { page: CapiV2Page? ->
            if (page != null) {
                getPageContent(page)
            } else {
                flowOf(listOf())
            }
        }.shareIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            replay = 1
        )

    /**
     * getPageContent already drops carousels without label text, so label i belongs to carousel i,
     * which is the index setCurrentIndex expects.
     */
    private val episodeLabelFlow = currentViewFlow.map { episodeList ->
        episodeList.mapNotNull { item -> item.label?.text }
    }
    /**
     * A null initial value tells the screen nothing has loaded yet, which is different from an
     * empty list.
     */
    val episodeLabels = episodeLabelFlow.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = null
    )

    /**
     * Backed by the saved-state key, so each value that savePlayable writes reaches this flow and
     * survives process recreation.
     */
    override val pageFlow: StateFlow<Page?> get() {
        return savedState.getStateFlow(CURRENT_SERIES_PAGE_ID, null)
    }

    /**
     * A cold flow, so the suspend fetch runs again on each collection.
     */
    override fun fetchPage(page: Page): Flow<CapiV2Page> =
        flow { emit(browsingUseCases.fetchPage(page.id, page.type, page.params)) }

    /**
     * Example: for three carousels where the middle one has no label, the result holds two items,
     * and index 1 is the original third carousel.
     */
    private suspend fun getPageContent(capiPage: CapiV2Page): Flow<List<CarouselViewHolderData>> =
        browsingUseCases.getContentForPageAsList(capiPage, true).map { itemList ->
            itemList.filterIsInstance<CarouselViewHolderData>()
                .filter { item: CarouselViewHolderData ->
                    item.label?.text != null
                }
        }

    override val pagedContent: Flow<PagingData<ListItem>> get() {
        // Empty lists are filtered out so a failed or empty page emits nothing instead of indexing
        // into an empty list. Each read of this property builds and caches a new chain.
        return combine(currentViewFlow.filter { it.isNotEmpty() }, currentIndex) { itemList, index ->
            itemList[index]
        }.flatMapLatest { itemList: CarouselViewHolderData ->
            itemList.data
        }.catch {
            emit(PagingData.from(ErrorItems.create()))
        }.flowOn(ioDispatcher).cachedIn(viewModelScope)
    }

    /**
     * A null target fails at the non-null assertion and, like any failure from navigateTo, becomes
     * the error dialog event. A null result sends nothing.
     */
    fun handleNavigateAction(target: CapiV2Target?) {
        viewModelScope.launch(ioDispatcher) {
            val event = try {
                navigationUseCase.navigateTo(target!!)
            } catch (t: Throwable) {
                Log2.logger.error(t, "Error on getting navigation event for player.")
                NavTarget.DialogTarget(ErrorDialog(ErrorDialog.ErrorCode.PLAYER_CANNOT_BE_OPENED))
            }
            if (event != null) {
                // The channel has no buffer, so this waits until a collector receives the event.
                _navigationChannel.send(event)
            }
        }
    }

    fun setCurrentIndex(index: Int) {
        currentIndex.value = index
    }

    fun savePlayable(playableValue: Programme) {
        // Writing the key updates pageFlow, which starts the fetch chain in currentViewFlow.
        savedState[CURRENT_SERIES_PAGE_ID] = playableValue.toPageRequest()
    }

    /**
     * Branches are checked in order, so the first match wins. For example, a Video gives its id
     * with type "stream", and a Channel gives its readyVideoId with type "channel".
     */
    private fun Programme.toPageRequest(): Page {
        val (id, type) = when (this) {
            is Channel, is SportsTvGuideItem, is TvGuideItem -> {
                this.readyVideoId to "channel"
            }

            is Video -> {
                this.id to "stream"
            }

            else -> {
                when (this) {
                    is VideoItem2 -> {
                        this.readyVideoId to "video"
                    }

                    is VideoItem -> {
                        this.id to "video"
                    }

                    else -> {
                        this.readyVideoId to "video"
                    }
                }
            }
        }
        // toString is called because the id comes from different properties depending on the
        // branch.
        return Page(id.toString(), type)
    }
}
