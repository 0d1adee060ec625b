/*
 * Adds per-user state to browsing items: watch positions from viewing history, bookmark and
 * new-episode notification flags on headers, and sports-guide rows narrowed to the selected
 * series. Both entry points combine the same four repository flows, each passed through
 * distinctUntilChanged, so combine emits nothing until all four have produced a value and then
 * re-maps the items whenever any source changes. fetchItems works on a plain list and reaches into
 * nested sports-guide containers. pagedItems works on a PagingData snapshot, passes labels to
 * video cards and filters one page down to bookmarks. Every enrichment returns a copy of the item.
 */
package fi.pridarel.ruutu2.domain.usecase

import androidx.paging.PagingData
import androidx.paging.filter
import androidx.paging.map

import bookmarks.Bookmark

import app.browsing.carousel.CardDefaultViewHolderData
import app.browsing.carousel.CardHoverboxViewHolderData
import app.browsing.carousel.HeaderViewHolderData
import app.browsing.carousel.SportsGuideCardViewHolderData
import app.browsing.carousel.SportsGuideContainerViewHolderData
import app.playback2.HistoryContent
import analytics2.AnalyticsListener.ClickEvent
import app.ui.viewholder.ListItem

import fi.pridarel.browsing.bookmark.BookmarkRepository
import fi.pridarel.browsing.componentapi.domain.Timebar
import fi.pridarel.browsing.domain.usecase.ContainerContentUseCase
import fi.pridarel.ruutu2.common.notifications.DeviceRegistration
import fi.pridarel.ruutu2.common.notifications.PreferencesState
import fi.pridarel.ruutu2.repository.HistoryState
import fi.pridarel.ruutu2.repository.SportsGuideStateRepository
import fi.pridarel.ruutu2.repository.VideoHistoryRepository

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.rx2.asFlow

/**
 * Enriches items from browsing-container with watch progress, bookmarks and sports-guide filtering.
 */
class RuutuDataEnricher(
    private val sportsGuideRepository: SportsGuideStateRepository,
    private val bookmarkRepository: BookmarkRepository,
    private val contentHistoryRepository: VideoHistoryRepository,
    private val tntRepository: DeviceRegistration,
    private val defaultDispatcher: CoroutineDispatcher
) : ContainerContentUseCase {

    /**
     * Each emission re-maps the original list from scratch, so nothing carries over between
     * emissions; a bare SportsGuideCardViewHolderData falls to the else branch here and passes
     * through unchanged.
     */
    override suspend fun fetchItems(
        items: List<ListItem>
    ): Flow<List<ListItem>> = combine(
        sportsGuideRepository.getSportsSeriesIds().distinctUntilChanged(),
        bookmarkRepository.getFavoritesFlow().distinctUntilChanged(),
        contentHistoryRepository.getHistoryStateFlow().asFlow().distinctUntilChanged(),
        tntRepository.preferencesManager.observePreferences().asFlow().distinctUntilChanged()
    ) { sportsGuideSeriesIds, bookmarks, history, notificationPreferences ->
        items.map { item ->
            when (item) {
                is SportsGuideContainerViewHolderData ->
                    item.enrichSportsGuideContainer(sportsGuideSeriesIds)

                is CardHoverboxViewHolderData ->
                    item.applyContentHistoryToVideo(history)

                is CardDefaultViewHolderData ->
                    item.applyContentHistoryToArticle(history)

                is HeaderViewHolderData ->
                    item.applyContentHistoryToProgram(history, bookmarks, notificationPreferences)

                else -> item
            }
        }
    }.flowOn(defaultDispatcher)

    /**
     * Unlike fetchItems, bare sports-guide cards are filtered directly, and containerLabel is
     * always non-null here, so it always overrides the pageId fallback in
     * applyContentHistoryToVideo.
     */
    override suspend fun pagedItems(
        pagingData: PagingData<ListItem>,
        pageId: String,
        containerLabel: String
    ): Flow<PagingData<ListItem>> = combine(
        sportsGuideRepository.getSportsSeriesIds().distinctUntilChanged(),
        bookmarkRepository.getFavoritesFlow().distinctUntilChanged(),
        contentHistoryRepository.getHistoryStateFlow().asFlow().distinctUntilChanged(),
        tntRepository.preferencesManager.observePreferences().asFlow().distinctUntilChanged()
    ) { sportsGuideSeriesIds, bookmarks, history, notificationPreferences ->
        pagingData.map { item ->
            when (item) {
                is SportsGuideCardViewHolderData ->
                    item.filterSportsSeries(sportsGuideSeriesIds)

                is CardHoverboxViewHolderData ->
                    item.applyContentHistoryToVideo(
                        contentHistory = history,
                        containerLabel = containerLabel,
                        pageId = pageId
                    )

                is CardDefaultViewHolderData ->
                    item.applyContentHistoryToArticle(history)

                is HeaderViewHolderData ->
                    item.applyContentHistoryToProgram(
                        contentHistory = history,
                        bookmarks = bookmarks,
                        notificationPreferencesState = notificationPreferences
                    )

                else -> item
            }
        }.filter { item ->
            // On the "Oma lista" page only bookmarked items are kept
            if (pageId == "2020") {
                // Only the two card types supply a contentId; headers and every other type get
                // null.
                val id = when (item) {
                    is CardHoverboxViewHolderData -> item.contentId
                    is CardDefaultViewHolderData -> item.contentId
                    else -> null
                }
                // A null id matches only a bookmark whose contentId equals null, so non-card items
                // are dropped on this page unless such a bookmark exists.
                bookmarks.any { it.contentId == id }
            } else true
        }
    }.flowOn(defaultDispatcher)

    private fun CardDefaultViewHolderData.applyContentHistoryToArticle(
        contentHistory: HistoryState
    ): CardDefaultViewHolderData {
        // Any history state other than Loaded gives null items, so historyItem is null and the
        // timebar keeps its position.
        val items = (contentHistory as? HistoryState.Loaded)?.items
        // If several history entries share a contentId, the first one in the list is used.
        val historyItem = items?.firstOrNull { it.contentId == contentId }
        // Items without a timebar stay without one, because history only updates an existing
        // timebar.
        return copy(
            timebar = timebar?.let { timeBar ->
                applyContentPosition(historyItem, timeBar)
            }
        )
    }

    private fun CardHoverboxViewHolderData.applyContentHistoryToVideo(
        contentHistory: HistoryState,
        containerLabel: String? = null,
        pageId: String? = null
    ): CardHoverboxViewHolderData {
        val items = (contentHistory as? HistoryState.Loaded)?.items
        val historyItem = items?.firstOrNull { it.contentId == contentId }
        val timeBar = timebar?.let { applyContentPosition(historyItem, it) }
        // An explicit containerLabel wins; otherwise pageId picks a fixed name, e.g.
        // containerLabel null with pageId "2010" gives "Jatka katsomista". From fetchItems both
        // are null, so the click event is left untouched.
        val containerName = containerLabel ?: when (pageId) {
            "2010" -> "Jatka katsomista"
            "2020" -> "Oma lista"
            else -> null
        }
        val withLabelAction = if (containerName != null) {
            // Only Grid click events get the label; other click events are
            // left as they are.
            val updatedAction = (clickEvent as? ClickEvent.Grid)
                ?.copy(containerLabel = containerName)

            if (updatedAction != null) {
                // This copy keeps the current timebar, which is replaced by the final copy below.
                copy(clickEvent = updatedAction)
            } else {
                this
            }
        } else {
            this
        }
        // Applying the timebar last onto whichever object was chosen keeps both the label change
        // and the position change.
        return withLabelAction.copy(timebar = timeBar)
    }

    private fun HeaderViewHolderData.applyContentHistoryToProgram(
        contentHistory: HistoryState,
        bookmarks: List<Bookmark>,
        notificationPreferencesState: PreferencesState
    ): HeaderViewHolderData {
        val items = (contentHistory as? HistoryState.Loaded)?.items
        val historyItem = items?.firstOrNull { it.contentId == contentId }
        val newTimebar = timebar?.let { timeBar ->
            applyContentPosition(historyItem, timeBar)
        }
        // The flag is recomputed on every emission, so removing a bookmark clears it on the next
        // emission.
        val isBookmarked = bookmarks.any { it.contentId == contentId }
        // Preferences that are not loaded give null here.
        val items1 = (notificationPreferencesState as? PreferencesState.PreferencesLoaded)?.item
        // For contentId 123 the expected key is "new_episodes:123"; the == true comparison turns a
        // null result (no preferences or no list) into false.
        val isSubscribed = items1?.content_preferences
            ?.any { it.preference.key == "new_episodes:$contentId" } == true
        return copy(timebar = newTimebar, isFavorite = isBookmarked, notificationsTurnedOn = isSubscribed)
    }

    /**
     * Dividing by 1000 drops the sub-second part, e.g. watchedMs 90500 becomes position 90.
     */
    private fun applyContentPosition(
        contentHistoryItem: HistoryContent?,
        timebar: Timebar
    ): Timebar = if (contentHistoryItem != null) {
        // The history item's watched position (seconds) becomes the timebar position; items with no history keep
        // their existing position.
        timebar.copy(position = (contentHistoryItem.watchedMs / 1000).toInt())
    } else {
        timebar
    }

    private fun SportsGuideCardViewHolderData.filterSportsSeries(
        sportsSeriesIds: List<String>
    ): SportsGuideCardViewHolderData {
        // An empty id list means no filtering: every row is kept.
        val filteredRows = if (sportsSeriesIds.isNotEmpty()) {
            // A row is kept only when its subtitle equals one of the ids, e.g. ids ["A"] keeps
            // just the rows whose subtitle is "A".
            rows.filter { row ->
                sportsSeriesIds.any { id -> id == row.subtitle }
            }
        } else {
            rows
        }

        return copy(rows = filteredRows)
    }

    /**
     * The container holds its cards in PagingData inside data, so each card is filtered inside
     * that stream. The count and the selected list are recorded even when they are 0 and empty and
     * the rows are left unfiltered.
     */
    private fun SportsGuideContainerViewHolderData.enrichSportsGuideContainer(
        sportsSeriesIds: List<String>
    ): SportsGuideContainerViewHolderData = copy(
        data = data.map { pagingData ->
            pagingData.map { item ->
                when {
                    // Items in the container that are not sports-guide cards are passed through
                    // unchanged.
                    item is SportsGuideCardViewHolderData ->
                        item.filterSportsSeries(sportsSeriesIds)

                    else -> item
                }
            }
        },
        filteredSeriesAmount = sportsSeriesIds.size,
        selectedSeries = sportsSeriesIds
    )
}
