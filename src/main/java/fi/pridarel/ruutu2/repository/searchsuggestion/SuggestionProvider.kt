/*
 * Declares a store of search suggestion entries that can be filled in bulk, cleared, and queried
 * through cursors by payload or row id.
 */
package fi.pridarel.ruutu2.repository.searchsuggestion

import android.database.Cursor

interface SuggestionProvider {

    fun insertAll(entries: List<SuggestionEntry>)

    fun queryByPayload(payload: String): Cursor

    fun queryByRowId(rowId: String): Cursor

    fun clearAll()

    /**
     * Clears first and then inserts, so the new entries are never mixed with the old ones.
     */
    fun replaceAll(entries: List<SuggestionEntry>) {
        clearAll()
        insertAll(entries)
    }
}
