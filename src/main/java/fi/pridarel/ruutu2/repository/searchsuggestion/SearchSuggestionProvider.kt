package fi.pridarel.ruutu2.repository.searchsuggestion

import android.app.SearchManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.UriMatcher
import android.database.Cursor
import android.net.Uri
import android.os.Build
import androidx.annotation.NonNull
import androidx.annotation.Nullable
import com.thirdpresence.ruutu.R
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import entrypoint.EntryPointAccessor
import java.util.Locale

/**
 * Provides search suggestions.
 *
 * Since this content provider does not extend [SearchRecentSuggestionsProvider] instead it
 * extends the base [ContentProvider], we need to define the search authority and modes for this
 * provider as well as override various methods, including:
 * 1) [query]: called by widget to retrieve media suggestions.
 * 2) [getType]: called by search manager to retrieve the MIME type of a result.
 * 3) [onCreate]: called when content provider is started.
 *
 * The caller needs to provide authority while constructing the query :
 * content://authority/search_suggest_query.
 *
 * Remaining part of the URI can optionally include interested content type and query, for example:
 * 1) search_suggest_shortcut/<SUGGESTION_URI_PATH_ID> for getting the content type in
 * [getType]
 * 2) search_suggest_query/<SUGGESTION_URI_PATH_ID> for getting the suggestion list in
 * [query]
 */
class SearchSuggestionProvider : ContentProvider() {

    /** Use hilt to inject a database */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface DatabaseProvider {
        /**
         * Content providers cannot take field injection, so the database is pulled through this
         * Hilt entry point instead.
         */
        fun getDatabase(): SearchSuggestionDatabase
    }

    /**
     * Assigned in onCreate, which the platform runs before any query or getType call.
     */
    private lateinit var database: SearchSuggestionDatabase

    private lateinit var uriMatcher: UriMatcher

    companion object {
        /** Identifies URIs that relate to a set of results */
        private const val CODE_LIMIT = 0
        /**
         * UriMatcher.NO_MATCH is -1, so these codes never collide with an unmatched URI.
         */
        private const val CODE_SHORTCUT = 1
    }

    /**
     * Builds a [UriMatcher] for the passed in [Context].
     *
     * @param context the context that is used to resolve string resources required to create the
     * `UriMatcher`
     * @return a `UriMatcher` instance
     */
    private fun buildUriMatcher(context: Context): UriMatcher {
        // Get the authority from string resource, that will be used to generate content Uri
        // that can be handled by the app.
        val authority = context.getString(R.string.search_suggest_authority)
        // URIs not registered below match NO_MATCH and fall through to the else branches in query
        // and getType.
        return UriMatcher(UriMatcher.NO_MATCH).apply {
            // This Uri is used by system search manager to get search suggestion list.
            addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY, CODE_LIMIT)
            addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", CODE_LIMIT)
            // This Uri is used by search manager to get the content type.
            addURI(authority, SearchManager.SUGGEST_URI_PATH_SHORTCUT, CODE_SHORTCUT)
            // For example, .../search_suggest_shortcut/42 matches, and queryShortcut reads "42" as
            // the row id.
            addURI(authority, SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*", CODE_SHORTCUT)
        }
    }

    /**
     * An empty query becomes an empty pattern rather than "%%".
     */
    private fun querySuggestions(rawQuery: String): Cursor {
        // This simply wraps all results in % for SQL LIKE
        val query = if (rawQuery.isEmpty()) {
            ""
        } else {
            // Locale.ROOT keeps lowercasing independent of the device locale; "News" becomes
            // "%news%".
            val lowerQuery = rawQuery.lowercase(Locale.ROOT)
            "%$lowerQuery%"
        }
        return database.getSuggestionDao().queryByPayload(query)
    }

    /**
     * Looks up a single suggestion by the row id in the last segment of a shortcut Uri.
     *
     * @return a Cursor for a particular media.
     *
     * @see Cursor
     */
    private fun queryShortcut(uri: Uri): Cursor {
        // Get rowId of the selected suggestion from the last segment in the uri.
        val rowId = uri.lastPathSegment ?: "1"
        // When the URI has no last segment, row id "1" is looked up.
        return database.getSuggestionDao().queryByRowId(rowId)
    }

    override fun onCreate(): Boolean {
        // Get database to be used by this provider
        val appContext =
            if (Build.VERSION.SDK_INT >= 30) requireContext() else this@SearchSuggestionProvider.context!!
        database = EntryPointAccessor.get(appContext, DatabaseProvider::class.java).getDatabase()
        // Create UriMatcher
        uriMatcher = buildUriMatcher(context!!)
        // Returning true reports that the provider loaded.
        return true
    }

    @Nullable
    override fun query(
        @NonNull uri: Uri,
        @Nullable projection: Array<String>?,
        @Nullable selection: String?,
        @Nullable selectionArgs: Array<String>?,
        @Nullable sortOrder: String?
    ): Cursor? {
        return when (uriMatcher.match(uri)) {
            CODE_LIMIT -> {
                // A null selectionArgs throws IllegalArgumentException, and only its first element
                // is used as the query text.
                val selectionArgs = requireNotNull(selectionArgs) {
                    "selectionArgs must be provided for the Uri: $uri"
                }
                // Query using selectArgs and return cursor containing results.
                querySuggestions(selectionArgs[0])
            }
            CODE_SHORTCUT -> queryShortcut(uri)
            else -> null
        }
    }

    /**
     * Unknown URIs throw here, whereas query returns null for them.
     */
    override fun getType(uri: Uri) =
        when (uriMatcher.match(uri)) {
            CODE_LIMIT -> SearchManager.SUGGEST_MIME_TYPE
            // This is the single-item MIME type, while CODE_LIMIT returns the directory type for a
            // result list.
            CODE_SHORTCUT -> "vnd.android.cursor.item/vnd.android.search.suggest"
            else -> throw IllegalArgumentException("Unknown URL $uri")
        }

    /**
     * Read-only provider: insert, delete and update always throw.
     */
    override fun insert(@NonNull uri: Uri, @Nullable values: ContentValues?): Uri? {
        throw UnsupportedOperationException()
    }

    override fun delete(@NonNull uri: Uri, @Nullable selection: String?, @Nullable selectionArgs: Array<String>?): Int {
        throw UnsupportedOperationException()
    }

    override fun update(@NonNull uri: Uri, @Nullable values: ContentValues?, @Nullable selection: String?, @Nullable selectionArgs: Array<String>?): Int {
        throw UnsupportedOperationException()
    }
}
