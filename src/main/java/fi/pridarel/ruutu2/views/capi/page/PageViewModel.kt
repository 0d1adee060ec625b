/*
 * Keeps the current page in SavedStateHandle under one key and exposes it as a StateFlow;
 * loadFromBundle builds a Page from a Bundle and stores it under that key, so the flow emits it.
 */
package fi.pridarel.ruutu2.views.capi.page

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import fi.pridarel.browsing.domain.usecase.BrowsingUseCases
import fi.pridarel.ruutu2.domain.usecase.FavoriteUseCases
import fi.pridarel.ruutu2.domain.usecase.SeriesNotificationUseCase
import fi.pridarel.ruutu2.views.capi.base.BaseViewModel
import fi.pridarel.ruutu2.views.capi.base.Page
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.StateFlow
import java.io.Serializable

class PageViewModel(
    browsingUseCases: BrowsingUseCases,
    favoriteUseCases: FavoriteUseCases,
    notificationsUseCases: SeriesNotificationUseCase,
    private val savedState: SavedStateHandle,
    private val ioDispatcher: CoroutineDispatcher
) : BaseViewModel(browsingUseCases, ioDispatcher, favoriteUseCases, notificationsUseCases) {

    /**
     * Emits DEFAULT_VIEW until loadFromBundle stores a page under the key.
     */
    override val pageFlow: StateFlow<Page>
        get() = savedState.getStateFlow(
            key = "CURRENT_VIEW_KEY",
            initialValue = DEFAULT_VIEW
        )

    fun loadFromBundle(arguments: Bundle?) {
        val pageId = arguments?.getString("PAGE_ID")
        // A missing extra, or one that is not a HashMap, yields null, which is later replaced by
        // an empty map.
        @Suppress("UNCHECKED_CAST")
        val pageParams = arguments?.getSerializable("PAGE_PARAMS") as? HashMap<String, String>

        // With a null Bundle this stores id 200, type page and empty params.
        savedState["CURRENT_VIEW_KEY"] = Page(
            id = pageId ?: DEFAULT_VIEW.id,
            type = "page",
            params = pageParams ?: mapOf()
        )
    }

    companion object {

        private val DEFAULT_VIEW = Page(id = "200", type = "page")
    }
}
