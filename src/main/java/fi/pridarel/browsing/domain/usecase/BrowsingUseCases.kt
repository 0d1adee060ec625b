/*
 * Turns component-API pages and components into UI list items, either as a growing list or as
 * Paging data. Each component is first classified into a Row kind by wrapComponentWithPaging,
 * which may refetch content or build repository pagers. getRowComponent then hands that Row to the
 * mapper. Page methods process components one at a time in a flow and use scan so each emission
 * holds every item built so far. Each snapshot is then passed to the enricher, and flatMapLatest
 * drops the enrichment of an older snapshot when a newer one arrives.
 */
package fi.pridarel.browsing.domain.usecase

import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.filter
import androidx.paging.map
import browsing.rows.Row
import fi.pridarel.browsing.componentapi.api.ComponentApiRepository
import fi.pridarel.browsing.componentapi.domain.CapiV2Component
import fi.pridarel.browsing.componentapi.domain.CapiV2Page
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.scan
import app.ui.viewholder.ListItem
import logging.Log2
import mappers.RowMapper
import ui.EmptyListItem

/**
 * Holds no state of its own beyond the repository, mapper and enricher, so every call builds fresh
 * flows.
 */
class BrowsingUseCases(private val capiRepository: ComponentApiRepository, private val mapper: RowMapper, private val dataEnricher: ContainerContentUseCase) {

    /**
     * A null Row from wrapComponentWithPaging falls into the else branch and yields an empty list.
     * Null outputs from the mapper are dropped in every branch. With separateTabs, each tab
     * becomes its own paged rows; otherwise the mapper nests all tabs under the parent.
     */
    private suspend fun getRowComponent(component: CapiV2Component, separateTabs: Boolean = false): List<ListItem> = when (val row = wrapComponentWithPaging(component)) {
        is Row.RowWithPaging -> {
            if (!row.hasItems) {
                listOf()
            } else {
                mapper.buildPagedRows(row.component, row.items).filterNotNull()
            }
        }
        is Row.RowWithoutPaging -> {
            mapper.buildRows(row.component).filterNotNull()
        }
        is Row.RowWithTabs -> {
            if (separateTabs) {
                row.rows.map {
                    mapper.buildPagedRows(it.component, it.data).filterNotNull()
                }.flatten()
            } else {
                mapper.buildSubRows(row.parentComponent, row.rows).filterNotNull()
            }
        }
        else -> {
            listOf()
        }
    }

    /**
     * A hit count of zero means the component is skipped (null); a null hit count is treated as
     * unknown and still rendered.
     */
    private suspend fun wrapComponentWithPaging(component: CapiV2Component): Row? {
        // Detect type and fill data to the corresponding component object
        val hits = component.content.hits
        val url = component.content.query.url
        val params = component.content.query.params

        return when (component.type) {
            "TabContainer" -> {
                if (hits == null || hits != 0) {
                    val tabs = component.content.items.map { tabComponent ->
                        if ((tabComponent as CapiV2Component).content.hits == null) {
                            with(tabComponent.content) {
                                Row.RowWithTabs.Tab(
                                    component = tabComponent,
                                    data = capiRepository.getContentClassPager(query.url, query.params, listOf(), 12)
                                )
                            }
                        } else {
                            with(tabComponent.content.items) {
                                Row.RowWithTabs.Tab(
                                    component = tabComponent,
                                    data = flow { emit(PagingData.from(this@with)) }
                                )
                            }
                        }
                    }

                    Row.RowWithTabs(
                        parentComponent = component,
                        rows = tabs
                    )
                } else {
                    null
                }
            }

            else -> {
                // SportIcons components are always refetched from their query and shown unpaged,
                // whatever their hit count.
                if (component.content.defaultItemStyle == "SportIcons") {
                    return Row.RowWithoutPaging(capiRepository.getCapiV2ComponentSuspend(url, params))
                }

                // Paging is used only when more items may exist and autoloadMore is not false. For
                // example, hits 40 with 12 items pages, while hits 12 with 12 items, or
                // autoloadMore false, gives an unpaged row.
                if (hits == null || hits != 0) {
                    // Returns null when there are no hits
                    if (
                        (hits == null || component.content.items.size < hits) &&
                        component.capiV2Options.autoloadMore != false
                    ) {
                        // If items empty (hit count in payload but nothing more), try to fetch again with the query field
                        val itemsForPaging = component.content.items.ifEmpty {
                            // A failed refetch is swallowed as an empty list, which makes hasItems
                            // false, so getRowComponent renders nothing for this row.
                            kotlin.runCatching {
                                capiRepository.getCapiV2ComponentSuspend(url, params).content.items
                            }.getOrDefault(emptyList())
                        }
                        // The items already loaded seed the pager, and the component's limit,
                        // defaulting to 12, is the page size.
                        Row.RowWithPaging(
                            component = component,
                            items = capiRepository.getContentClassPager(
                                url,
                                params,
                                itemsForPaging,
                                component.capiV2Options.limit ?: 12
                            ),
                            hasItems = itemsForPaging.isNotEmpty()
                        )
                    } else {
                        Row.RowWithoutPaging(component)
                    }
                } else {
                    null
                }
            }
        }
    }

    /**
     * Grid items are mapped and EmptyListItem placeholders are filtered out before cachedIn, so
     * the enricher's re-collection reuses the cached pages. Each new PagingData cancels enrichment
     * of the previous one. A null pageId or containerLabel is passed on as an empty string.
     */
    suspend fun getComponent(url: String, params: Map<String, String>, scope: CoroutineScope, pageId: String? = null, containerLabel: String? = null): Flow<PagingData<ListItem>> =
        capiRepository
            .getContentClassPager(url, params, listOf(), 12)
            .map { data ->
                data
                    .map { mapper.buildGridItem(it) }
                    .filter { it !is EmptyListItem } // TODO: Do we really want to have placeholders here?
            }
            .cachedIn(scope)
            .flatMapLatest { data ->
                dataEnricher.pagedItems(
                    pagingData = data,
                    pageId = pageId.orEmpty(),
                    containerLabel = containerLabel.orEmpty()
                )
            }

    /**
     * Components are built sequentially, and scan first emits an empty list. With A giving 2 items
     * and B giving 3, the emissions are [], [A1,A2] and [A1,A2,B1,B2,B3]. No enrichment is applied
     * here.
     */
    private suspend fun getContentForComponents(components: List<CapiV2Component>): Flow<List<ListItem>> =
        components
            .asFlow()
            .map { component ->
                getRowComponent(component)
            }
            .scan(listOf<ListItem>()) { accumulator, value -> accumulator + value }

    /**
     * Expects per-component chunks, not accumulated lists. Each growing snapshot, including the
     * initial empty one, is handed to fetchItems.
     */
    private suspend fun scanAndEnrich(components: Flow<List<ListItem>>): Flow<List<ListItem>> =
        components
            .scan(listOf<ListItem>()) { accumulator, value -> accumulator + value }
            .flatMapLatest {
                dataEnricher.fetchItems(items = it)
            }

    /**
     * Returns the page content as PagingData.
     */
    suspend fun getContentForPage(page: CapiV2Page): Flow<PagingData<ListItem>> {
        // An exception in any component stops the components after it. The catch is upstream of
        // scan, so the emitted empty list adds nothing, and items built before the failure are
        // re-emitted.
        return page
            .components
            .asFlow()
            .map { component ->
                getRowComponent(component)
            }.catch { ex ->
                Log2.logger.error(ex, "Error on mapping components. Page id: ${page.id}")
                emit(emptyList())
            }.let {
                scanAndEnrich(components = it)
            }.map {
                // Every snapshot becomes one static PagingData holding the whole list, so no
                // paging happens beyond the emitted snapshots.
                PagingData.from(it)
            }
    }

    /**
     * Returns the page content as Flow of a List.
     * It includes also tab containers if separateTabs flag is set to false.
     */
    suspend fun getContentForPageAsList(
        page: CapiV2Page,
        separateTabs: Boolean
    ): Flow<List<ListItem>> {
        // Same pipeline as getContentForPage, but separateTabs reaches getRowComponent, and the
        // snapshots are returned as lists.
        return page
            .components
            .asFlow()
            .map { component ->
                getRowComponent(
                    component = component,
                    separateTabs = separateTabs
                )
            }.catch { ex ->
                Log2.logger.error(ex, "Error on mapping components. Page id: ${page.id}")
                emit(emptyList())
            }.let {
                scanAndEnrich(components = it)
            }
    }

    suspend fun fetchPage(pageId: String, pageType: String, params: Map<String, String>): CapiV2Page =
        capiRepository.getCapiV2PageSuspend(pageId, pageType, params)

    suspend fun getComponentFromPage(page: CapiV2Page, coroutineScope: CoroutineScope): Flow<PagingData<ListItem>> {
        // A page without components yields one empty PagingData; otherwise only the first
        // component's query and link label are used.
        val component = page.components.firstOrNull()
            ?: return flowOf(PagingData.empty())
        return getComponent(
            url = component.content.query.url,
            params = component.content.query.params,
            scope = coroutineScope,
            pageId = page.id,
            containerLabel = component.link?.label
        )
    }

    suspend fun getSearchResults(
        page: CapiV2Page,
        searchText: String?
    ): Flow<PagingData<ListItem>> {
        // Without search text, the page is rendered as ordinary content.
        if (searchText == null) {
            return getContentForPage(page)
        }
        // TODO: Enrich components as well! Now explicit enrichment is needed
        val searchResultsComponent =
            page.components.first { it.type == "SearchResults" }
        // Only an existing search_term value is replaced; a missing key is not added. For example,
        // search_term "a" with sort "b" and text "cat" becomes search_term "cat" with sort "b".
        val params = searchResultsComponent.content.query.params.mapValues { (key, value) ->
            if (key == "search_term") searchText else value
        }
        val searchResults =
            capiRepository.getCapiV2ComponentSuspend(
                searchResultsComponent.content.query.url,
                params
            ).content.items

        // The result items are cast to components and placed ahead of the page's other components.
        // They are then built as accumulated snapshots, each wrapped as static PagingData.
        return searchResults
            .map { it as CapiV2Component }
            .plus(page.components.filter { it.type != "SearchResults" })
            .let {
                getContentForComponents(it)
            }
            .map { PagingData.from(it) }
    }
}
