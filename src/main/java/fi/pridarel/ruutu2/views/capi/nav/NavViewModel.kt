/*
 * Holds the menu and navigation state for a screen. A refresh counter drives reloading of the menu
 * into selectedItem. That menu state is enriched into the menus StateFlow, which the toolbar and
 * label lookups read. UI requests are resolved through NavigationUseCase and sent through one
 * channel, which is exposed as navigationEventFlow.
 */
package fi.pridarel.ruutu2.views.capi.nav

import androidx.fragment.app.FragmentManager.BackStackEntry
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.browsing.carousel.NavigationAction
import app.menu.DefaultMenuItem
import app.menu.MenuItem2
import app.menu.MenuState
import app.menu.Separator
import fi.pridarel.browsing.util.flowWhileShared
import fi.pridarel.browsing.util.launchIn
import fi.pridarel.ruutu2.domain.usecase.MenuUseCases
import fi.pridarel.ruutu2.domain.usecase.NavigationUseCase
import fi.pridarel.ruutu2.domain.usecase.SearchUseCase
import fi.pridarel.ruutu2.views.capi.content.ContentFragment
import fi.pridarel.ruutu2.views.capi.grid.GridFragment
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import logging.Log2
import org.joda.time.DateTime

class NavViewModel(
    private val menuUseCases: MenuUseCases,
    private val searchUseCase: SearchUseCase,
    private val navigationUseCase: NavigationUseCase,
    private val ioDispatcher: CoroutineDispatcher,
) : ViewModel() {
    /**
     * Starts at 0 and is set to a timestamp by refreshMenu, so each refresh in a new millisecond
     * yields a new value that triggers a reload.
     */
    private val refreshTrigger = MutableStateFlow(0L)

    /**
     * A rendezvous channel: each send suspends until a collector takes the event. Through
     * receiveAsFlow, each event reaches only one collector.
     */
    private val navigationEventChannel = Channel<NavTarget>()

    private val _navigationEventFlow = navigationEventChannel.receiveAsFlow()

    /**
     * Stays null until the first menu load finishes; _menus skips the null.
     */
    private val selectedItem = MutableStateFlow<MenuState?>(null)
    private val selectedItemFlow = selectedItem.asStateFlow()

    init {
        // Reloads the menu on every refresh while the menu state has subscribers
        val menuStates =
            refreshTrigger.flowWhileShared(selectedItem.subscriptionCount, SharingStarted.WhileSubscribed())
                .distinctUntilChanged()
                .map { menuUseCases.getMenu() }

        menuStates
            .flowOn(ioDispatcher)
            .launchIn(viewModelScope, selectedItem)
    }

    sealed class ToolbarContent {
        data class WithNavIcon(val title: String? = null) : ToolbarContent()
        data class WithMenu(val title: String) : ToolbarContent()
        object EmptyToolbarContent : ToolbarContent()
    }

    sealed class ToolbarState {
        data class Show(val toolbar: ToolbarContent) : ToolbarState()
        object HiddenToolbar : ToolbarState()
    }

    /**
     * flatMapLatest cancels an enrichment still running when a new menu state arrives. The
     * upstream stays active for 5 s after the last subscriber leaves, and the value starts as
     * null.
     */
    private val _menus = selectedItemFlow
        .filterNotNull()
        .flatMapLatest {
            menuUseCases.enrichMenu(it)
        }
        .flowOn(ioDispatcher)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    // Stops at the first item whose target matches the destination name, even if it is no DefaultMenuItem
    private fun findMenuItem(
        destination: BackStackEntry,
        menuItems: List<MenuItem2>
    ): DefaultMenuItem? {
        return menuItems
            .firstOrNull { destination.name == (it as? DefaultMenuItem)?.target } as? DefaultMenuItem
    }

    private fun createToolbarState(item: DefaultMenuItem?): ToolbarState {
        // The null and error-page check comes first, so the later checks only ever see a non-null
        // item. An error page shows a nav icon without a title, the home page gets empty content,
        // and a profile menu gets a nav icon with its label. Any other item gets a menu with its
        // label, or "" when the label is missing.
        val toolbar = if (
            item == null ||
            navigationUseCase.isErrorPage(item.target)
        ) {
            ToolbarContent.WithNavIcon()
        } else if (navigationUseCase.isHomePage(item.target)) {
            ToolbarContent.EmptyToolbarContent
        } else if (navigationUseCase.isProfileMenu(item.target)) {
            ToolbarContent.WithNavIcon(item.label?.text)
        } else {
            ToolbarContent.WithMenu(
                item.label?.text ?: ""
            )
        }
        // Always returns Show; only toolbarState produces HiddenToolbar.
        return ToolbarState.Show(toolbar)
    }

    val menus: StateFlow<List<MenuItem2>?> get()= _menus

    val navigationEventFlow: Flow<NavTarget> get()= _navigationEventFlow

    fun handleFunction(function: String?) {
        viewModelScope.launch {
            // Sends nothing when function is null or resolveMenu returns null.
            function?.let(navigationUseCase::resolveMenu)?.let {
                navigationEventChannel.send(it)
            }
        }
    }

    fun handleNavigationEvent(navigationEvent: NavTarget) {
        viewModelScope.launch {
            navigationEventChannel.send(navigationEvent)
        }
    }

    fun handleOnClickAction(action: NavigationAction.TargetNavigationAction) {
        viewModelScope.launch {
            // A null result from handleAction means no event is sent.
            val event = navigationUseCase.handleAction(action)
            if (event != null) {
                navigationEventChannel.send(event)
            }
        }
    }

    fun handleSearchResult(id: String) {
        // Runs the search on ioDispatcher. NotFound becomes an error dialog event, Success becomes
        // a navigation to the found target, and a null event is dropped.
        viewModelScope.launch(ioDispatcher) {
            val event = when (val result = searchUseCase.tryToFindContentById(id)) {
                SearchUseCase.SearchResult.NotFound -> navigationUseCase.showDialog(
                    ErrorDialog(ErrorDialog.ErrorCode.VIDEO_NOT_FOUND)
                )
                is SearchUseCase.SearchResult.Success -> navigationUseCase.navigateTo(result.target, null)
            }
            event?.let {
                navigationEventChannel.send(event)
            }
        }
    }

    /**
     * Only home-page action ids count as special.
     */
    fun isSpecialAction(actionId: String?): Boolean = navigationUseCase.isHomePage(actionId)

    /**
     * Sets selected on every DefaultMenuItem, true only where its target equals the destination
     * name. For example, targets a and b with destination b give false and true. Other item types
     * pass through unchanged.
     */
    fun markSelectedItems(
        destination: BackStackEntry,
        items: List<MenuItem2>
    ): List<MenuItem2> = items.map { item ->
        if (item is DefaultMenuItem) item.copy(selected = item.target == destination.name)
        else item
    }

    /**
     * A null pageId gives a flow that completes at once. Otherwise, each menus update emits the
     * label of the first DefaultMenuItem whose target is pageId, and emits nothing when there is
     * no match or no label.
     */
    fun menuItemNameForPageId(pageId: String?): Flow<String> {
        return if (pageId == null) emptyFlow()
        else _menus.map { items ->
            items?.filterIsInstance<DefaultMenuItem>()
                ?.firstOrNull { pageId == it.target }
                ?.label?.text
        }.filterNotNull()
    }

    fun navigateToContinueWatching() {
        viewModelScope.launch {
            // Sends whatever navigateToPage returns for this fixed page id.
            navigationEventChannel.send(navigationUseCase.navigateToPage(pageId = "2010"))
        }
    }

    fun navigateToDefaultPage() {
        viewModelScope.launch {
            navigationEventChannel.send(navigationUseCase.navigateToHome())
        }
    }

    fun navigateToFavorites() {
        viewModelScope.launch {
            navigationEventChannel.send(navigationUseCase.navigateToPage(pageId = "2020"))
        }
    }

    fun navigateToMovieOrDefault(movieId: String?) {
        viewModelScope.launch {
            navigationEventChannel.send(navigationUseCase.navigateToMovie(movieId))
        }
    }

    fun navigateToPageOrDefault(pageId: String?) {
        viewModelScope.launch {
            navigationEventChannel.send(navigationUseCase.navigateToPageOrHome(pageId))
        }
    }

    fun navigateToSeriesOrDefault(seriesId: String?) {
        viewModelScope.launch {
            navigationEventChannel.send(navigationUseCase.navigateToSeries(seriesId))
        }
    }

    fun navigateToSportsFiltering() {
        viewModelScope.launch {
            navigationEventChannel.send(navigationUseCase.closeDialog())
        }
    }

    fun refreshMenu() {
        Log2.Factory.log("Refresh menu")
        // Two calls within the same millisecond set an equal value, so they cause only one reload.
        refreshTrigger.value = DateTime.now().millis
    }

    fun toolbarState(
        backStackEntryFlow: Flow<BackStackEntry>,
    ): Flow<ToolbarState> {
        // combine emits only after both the back stack flow and the menus have emitted once. Menu
        // lists that contain a Separator are dropped, so the toolbar keeps its last state until a
        // list without one arrives.
        return combine(
            backStackEntryFlow,
            _menus.filterNotNull().filterNot { it.contains(Separator) }
        ) { destination, menuItems ->
            if (destination.name == GridFragment.tag ||
                destination.name == ContentFragment.tag
            ) {
                ToolbarState.HiddenToolbar
            } else {
                // When no item matches, item is null and the toolbar shows a nav icon without a
                // title.
                val item = findMenuItem(destination, menuItems)
                createToolbarState(item)
            }
        }.filterNotNull()
    }
}
