/*
 * Adapts a shared browsing use-case object for this app. Most methods pass their arguments
 * straight to it and return its flows unchanged. pageFlow is the exception: it ties page fetches
 * to the logged-in state reported by the injected environment's account.
 */
package fi.pridarel.ruutu2.domain.usecase

import androidx.paging.PagingData
import fk.BaseAnalyticsTracker as PridarelEnv
import app.ui.viewholder.ListItem
import fi.pridarel.browsing.componentapi.domain.CapiV2Page
import fi.pridarel.ruutu2.views.capi.base.Page
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.rx2.asFlow

class RuutuBrowsingUseCases(
    private val browsingUseCases: fi.pridarel.browsing.domain.usecase.BrowsingUseCases,
    private val pridarelEnv: PridarelEnv
) {

    suspend fun getPage(url: String, params: Map<String, String>, coroutineScope: CoroutineScope): Flow<PagingData<ListItem>> {
        // The caller's coroutine scope is handed on as given, so the paging flow's lifetime
        // follows whatever scope the caller supplies.
        return browsingUseCases.getPage(url, params, coroutineScope)
    }

    // Fetches the page again each time the account state changes
    fun pageFlow(page: Page): Flow<CapiV2Page> {
        // asFlow turns the Rx login stream into a coroutine Flow. distinctUntilChanged drops
        // repeated values, so emissions true, true, false cause two fetches rather than three. The
        // emitted value itself is never read; only a change triggers a new fetch.
        return pridarelEnv.account.observeLoggedIn().asFlow().distinctUntilChanged().map {
            browsingUseCases.fetchPage(
                pageId = page.id,
                pageType = page.type,
                pageParams = page.params
            )
        }
    }

    suspend fun getComponentFromPage(page: CapiV2Page, coroutineScope: CoroutineScope): Flow<PagingData<ListItem>> {
        return browsingUseCases.getComponentFromPage(page, coroutineScope)
    }

    suspend fun getContentForPage(page: CapiV2Page): Flow<PagingData<ListItem>> {
        return browsingUseCases.getContentForPage(page)
    }

    suspend fun getContentForPageAsList(page: CapiV2Page, separateTabs: Boolean): Flow<List<ListItem>> {
        return browsingUseCases.getContentForPageAsList(page, separateTabs)
    }

    suspend fun getSearchResults(page: CapiV2Page, query: String): Flow<PagingData<ListItem>> {
        return browsingUseCases.getSearchResults(page, query)
    }

}
