/*
 * Room database holding only the suggestion table, reached through a single DAO accessor.
 */
package fi.pridarel.ruutu2.repository.searchsuggestion

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [SuggestionEntry::class], version = 1)
abstract class SearchSuggestionDatabase : RoomDatabase() {
    abstract fun getSuggestionDao(): SuggestionProvider
}
