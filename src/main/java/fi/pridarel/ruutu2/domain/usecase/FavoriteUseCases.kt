package fi.pridarel.ruutu2.domain.usecase

import fi.pridarel.browsing.bookmark.BookmarkRepository
import fi.pridarel.browsing.bookmark.BookmarkType
import fi.pridarel.browsing.componentapi.domain.CapiItemType
import fk.BaseAnalyticsTracker as PridarelEnv
import app.analytics.Analytics
import app.analytics.AnalyticsEvent
import app.analytics.ParamKey
import logging.Log2
import bookmarks.Bookmark

class FavoriteUseCases(
    private val bookmarkRepository: BookmarkRepository,
    private val pridarelEnv: PridarelEnv,
) {

    /**
     * Adds content to favorites using [type] and [contentId].
     */
    suspend fun addFavorite(contentId: String, type: CapiItemType): FavoriteResult =
        runCatching {
            // Unsupported types throw here, so the caller gets Failure and nothing is stored or
            // logged.
            val bookmarkType = toBookmarkType(type)
            bookmarkRepository.addBookmark(contentId, bookmarkType)
            // Logged only after the repository call returns without throwing.
            Analytics.logEventWithPayload(
                AnalyticsEvent.MY_LIST_ADD,
                mapOf(
                    ParamKey.CONTENT_TITLE to contentId,
                ),
            )
            // true means the content is now a favorite.
            FavoriteResult.Success(true)
        }.getOrElse {
            Log2.error(it, "Adding bookmark failed.")
            FavoriteResult.Failure
        }

    /**
     * Removes favorites using [contentId] and list of existing bookmarks.
     */
    suspend fun removeFavorite(existing: List<Bookmark>, contentId: String): FavoriteResult =
        runCatching {
            // Every bookmark stored for this content is removed. If one removal throws, the
            // earlier ones stay removed and the result is Failure.
            existing.forEach {
                bookmarkRepository.removeFavorite(it)
            }
            Analytics.logEventWithPayload(
                AnalyticsEvent.MY_LIST_REMOVE,
                mapOf(
                    ParamKey.CONTENT_TITLE to contentId,
                ),
            )
            FavoriteResult.Success(false)
        }.getOrElse {
            Log2.error(it, "Removing bookmark failed.")
            FavoriteResult.Failure
        }

    /**
     * Content type by the API might be different than the type needed to handle bookmarks.
     */
    private fun toBookmarkType(type: CapiItemType): BookmarkType = when (type) {
        // Movies and videos share the episode bookmark type.
        CapiItemType.MOVIE, CapiItemType.VIDEO -> BookmarkType.EPISODE
        CapiItemType.SERIES -> BookmarkType.SERIES
        else -> error("Invalid type for bookmark: ${type.value}")
    }

    /**
     * Toggles [contentId] favorite state using [type].
     */
    suspend fun toggleFavorite(contentId: String, type: CapiItemType): FavoriteResult {
        // Checked first, so a logged-out user triggers no repository calls.
        if (!pridarelEnv.getAccount().isLoggedIn) {
            return FavoriteResult.NotLoggedIn
        }
        val info = bookmarkRepository.getFavorites(contentId)
        // Any stored bookmark counts as favorited, so this path removes them all and ignores type.
        return if (info.isNotEmpty()) {
            removeFavorite(info, contentId)
        } else {
            addFavorite(contentId, type)
        }
    }

    /**
     * A result coming from favorite action.
     */
    sealed class FavoriteResult {
        /**
         * The action was successful. Whether the content was added or removed from the favorites
         * is defined by [wasEnabled].
         */
        data class Success(val wasEnabled: Boolean) : FavoriteResult()

        /**
         * The action to handle favorite state failed.
         */
        object Failure : FavoriteResult()

        /**
         * The user is not logged in.
         */
        object NotLoggedIn : FavoriteResult()
    }
}
