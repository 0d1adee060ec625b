/*
 * Content provider that answers system search-suggestion and shortcut queries. It matches the
 * request URI to one of the two kinds, chooses the column projection for that kind and passes it
 * to a SuggestionStore, which it gets from the application component in onCreate. It is read-only:
 * insert, delete and update throw.
 */
package fi.pridarel.ruutu.search;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import fi.pridarel.ruutu2.RuutuApplication;

public class SearchSuggestProvider extends ContentProvider {

    /**
     * These are match codes returned by URI_MATCHER, not cursor column indexes.
     */
    private static final int QUERY_COLUMN = 0;
    private static final int SHORTCUT_COLUMN = 1;

    private SuggestionStore suggestions;

    private static final UriMatcher URI_MATCHER = buildUriMatcher();

    private static UriMatcher buildUriMatcher() {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Each path is registered both bare and with one extra segment, so
        // ".../search_suggest_query" and ".../search_suggest_query/abc" both map to QUERY_COLUMN.
        matcher.addURI("fi.pridarel.ruutu.search.SearchSuggestProvider", SearchManager.SUGGEST_URI_PATH_QUERY, QUERY_COLUMN);
        matcher.addURI("fi.pridarel.ruutu.search.SearchSuggestProvider", SearchManager.SUGGEST_URI_PATH_QUERY + "/*", QUERY_COLUMN);
        matcher.addURI("fi.pridarel.ruutu.search.SearchSuggestProvider", SearchManager.SUGGEST_URI_PATH_SHORTCUT, SHORTCUT_COLUMN);
        matcher.addURI("fi.pridarel.ruutu.search.SearchSuggestProvider", SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*", SHORTCUT_COLUMN);
        return matcher;
    }

    @Override
    public boolean onCreate() {
        suggestions = RuutuApplication.component.suggestionStore(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (URI_MATCHER.match(uri)) {
            case QUERY_COLUMN:
                // The search text is taken from selectionArgs[0], not from the URI path. A null
                // array is rejected here, and an empty array would throw
                // ArrayIndexOutOfBoundsException on the next line.
                if (selectionArgs == null) {
                    throw new IllegalArgumentException("selectionArgs must be provided for the Uri: " + uri);
                }
                return querySuggestions(selectionArgs[0]);

            case SHORTCUT_COLUMN:
                return queryShortcuts(uri);

            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
    }

    private Cursor querySuggestions(String query) {
        // toLowerCase() uses the device's default locale, so the store always receives lowercase
        // text.
        query = query.toLowerCase();
        // The shortcut projection below differs from this one: it has SUGGEST_COLUMN_SHORTCUT_ID
        // in place of the image and intent-extra columns.
        String[] columns = new String[]{
                BaseColumns._ID,
                "id",
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                "suggest_result_card_image",
                SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID,
                SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA
        };

        return suggestions.query(query, columns);
    }

    private Cursor queryShortcuts(Uri uri) {
        // For the bare shortcut path, the last segment is the path name itself,
        // "search_suggest_shortcut", so the store receives that as the id.
        String shortcutId = uri.getLastPathSegment();
        String[] columns = new String[]{
                BaseColumns._ID,
                "id",
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_SHORTCUT_ID,
                SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID,
        };

        return suggestions.queryShortcut(shortcutId, columns);
    }

    @Override
    public String getType(Uri uri) {
        // The MIME types follow the same match codes as query; an unmatched URI throws instead of
        // returning null.
        switch (URI_MATCHER.match(uri)) {
            case QUERY_COLUMN:
                return SearchManager.SUGGEST_MIME_TYPE;
            case SHORTCUT_COLUMN:
                return SearchManager.SHORTCUT_MIME_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
