/*
 * Keeps a local favorites table in step with a remote bookmark service. Outside Supla, reading
 * `subscriptions` starts watching login state. A login fetches the bookmark list with the latest
 * token, keeps only "my_list" entries and saves them; a logout clears the table on an IO
 * coroutine. Adds and removals go to the server first through the re-authentication helper, then
 * are mirrored into the DAO, which also serves per-content lookups and a flow of all favorites.
 */
package fi.pridarel.browsing.bookmark

import bookmarks.BookmarkDao
import fk.BaseAnalyticsTracker
import bookmarks.Bookmark
import fi.pridarel.core.authentication.AuthStateStore
import fi.pridarel.core.authentication.AuthenticationHelper
import fi.pridarel.core.authentication.reAuthenticateAndRequest
import io.reactivex.Observable as p_2
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import app.logging2.Logger2
import app.logging2.getClassName
import reactive.CurrentValue
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

class BookmarkRepository(
    private val pridarelEnv: BaseAnalyticsTracker,
    private val bookmarkApi: BookmarkApi,
    private val favoritesDao: BookmarkDao,
    private val reAuthenticationProvider: AuthenticationHelper
) {
    /**
     * Holds the login-state subscription and is returned from `subscriptions`, so the owner can
     * dispose of it.
     */
    private val disposables = CompositeDisposable()
    /**
     * Account state captured once at construction; `getBookmarks` reads its token from here.
     */
    private val accountState: AuthStateStore = pridarelEnv.getAccount()
    private val favoritesState: CurrentValue<List<Bookmark>> = CurrentValue.of(emptyList())

    // Favorites are refreshed on login changes only outside Supla
    val subscriptions: Disposable get() {
        if (!pridarelEnv.isSupla()) {
            observeLoginState()
        }
        return disposables
    }

    private fun observeLoginState() {
        // Each emitted login flag triggers either a refresh or a clear.
        val subscription = pridarelEnv.getAccount().observeLoggedIn()
            .subscribe { isLoggedIn -> onLoginStateChanged(isLoggedIn) }
        subscription.addTo(disposables)
    }

    private fun onLoginStateChanged(isLoggedIn: Boolean) {
        if (isLoggedIn) {
            // Fetching and mapping run on the IO scheduler. On error the failure is only logged
            // and the stored favorites stay as they were.
            getBookmarks()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map { list -> list.toFavoriteItems() }
                .subscribe(::onFavoritesRefreshed, ::onRefreshError)

        } else {
            // Clearing runs on the IO dispatcher, off the thread that emitted the login change.
            CoroutineScope(Dispatchers.IO).launch { clearFavorites() }
        }
    }

    private fun BookmarkItemList.toFavoriteItems(): List<Bookmark> {
        // Only entries in the "my_list" list count as favorites; for example, an item whose list
        // is "book_list" is dropped.
        return filter { it.list == FAVORITES_LIST }
            .map { Bookmark.fromResponse(it) }
    }

    private fun onFavoritesRefreshed(list: List<Bookmark>) {
        saveFavorites(list)
    }

    private fun onRefreshError(e: Throwable) {
        Logger2.logError(getClassName(), "failed to refresh favorites: ", e)
    }

    private fun clearFavorites() {
        favoritesDao.clear()
    }

    fun getBookmarks() : p_2<BookmarkItemList> {
        // `take(1)` uses only the current token, so the stream makes one request and completes
        // instead of refetching on every token change.
        return accountState.latestBriveRiaToken().take(1L)
            .flatMap { token -> bookmarkApi.listItems(token.asBearerToken()).toObservable() }
    }


    suspend fun addBookmark(contentId: String, bookmarkType: BookmarkType) {
        // The helper supplies an authentication status, and the request uses its token plus the
        // list name chosen for this type and environment.
        val response = reAuthenticateAndRequest(reAuthenticationProvider) { authenticationStatus ->
            bookmarkApi.addItem(
                listName = getListName(bookmarkType),
                accessToken = authenticationStatus.briveRiaToken.asBearerToken(),
                content = BookmarkRequestBody.create(contentId, bookmarkType.value)
            )
        }

        // Runs only once the request has returned, and stores the server's response rather than
        // the arguments.
        favoritesDao.insert(Bookmark.fromResponse(response))
    }

    suspend fun getFavorites(contentId: String): List<Bookmark> = favoritesDao.findByContentId(contentId)

    fun getFavoritesFlow(): Flow<List<Bookmark>> = favoritesDao.observeAll()

    fun getListName(bookmarkType: BookmarkType): String = bookmarkType.listNameFor(pridarelEnv.isSupla())

    /**
     * The content id serves both as the remote bookmark id and as the DAO key.
     */
    suspend fun removeFavorite(favoritesItem: Bookmark) {
        reAuthenticateAndRequest(
            reAuthenticationProvider
        ) { authenticationStatus ->
            bookmarkApi.deleteItem(
                listName = getListName(favoritesItem.bookmarkType),
                bookmarkId = favoritesItem.contentId,
                accessToken = authenticationStatus.briveRiaToken.asBearerToken()
            )
        }
        // The local row is removed only after the server call returns.
        favoritesDao.delete(favoritesItem.contentId)
    }

    private fun saveFavorites(list: List<Bookmark>) {
        favoritesDao.saveAll(list)
    }

    companion object {
        private const val FAVORITES_LIST = "my_list"
    }
}
