/*
 * Keeps the content page to show in saved state and passes it to the shared base view model, which
 * loads the page's paged items. loadContentFromBundle must store a Page under the content key
 * first. pageFlow then emits that Page. Each loaded page that has a metadata title also pushes a
 * grid screen event to refreshChannel before the base loading runs.
 */
package fi.pridarel.ruutu2.views.capi.content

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
import kotlinx.coroutines.flow.StateFlow

class ContentViewModel(
    browsingUseCases: BrowsingUseCases,
    ioDispatcher: CoroutineDispatcher,
    favoriteUseCases: FavoriteUseCases,
    notificationsUseCases: SeriesNotificationUseCase,
    private val savedStateHandle: SavedStateHandle
) : BaseViewModel(browsingUseCases, ioDispatcher, favoriteUseCases, notificationsUseCases) {

    override suspend fun getContentForPage(capiPage: CapiV2Page): Flow<PagingData<ListItem>> {
        // A null title skips the screen event; trySend never suspends, so a full or closed channel
        // simply drops the event.
        capiPage.capiV2Metadata.title?.let { title ->
            refreshChannel.trySend(GridScreen(title))
        }

        return super.getContentForPage(capiPage)
    }

    override val pageFlow: StateFlow<Page?> get() {
        // Emits null until loadContentFromBundle stores a Page under this same key, and follows
        // later writes to it, so both places must use the identical key string.
        return savedStateHandle.getStateFlow("CURRENT_CONTENT_VIEW_KEY", null)
    }

    /**
     *  loads selected content from the given arguments into the saved state
     */
    fun loadContentFromBundle(arguments: Bundle?) {
        val intentContentId = arguments?.getString("CONTENT_ID")
        val intentContentType = arguments?.getString("CONTENT_TYPE")
        val intentContentParams = arguments?.getSerializable("CONTENT_PARAMS")

        // A params value that is missing or not a HashMap becomes null here instead of throwing,
        // but the key and value types inside the map are not checked.
        @Suppress("UNCHECKED_CAST")
        val params: HashMap<String, String>? = intentContentParams as? HashMap<String, String>

        // Both id and type are required; a null arguments bundle or a missing id or type leaves
        // the saved page unchanged, while missing params fall back to an empty map.
        if (intentContentId != null && intentContentType != null) {
            val contentParams = params ?: mapOf()

            savedStateHandle["CURRENT_CONTENT_VIEW_KEY"] = Page(intentContentId, intentContentType, contentParams)
        }
    }

    companion object
}
