/*
 * Room row for one search suggestion keyed by id; icon holds a file URI or empty text.
 */
package fi.pridarel.ruutu2.repository.searchsuggestion

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class SuggestionEntry(
    @PrimaryKey
    val id: String,
    val type: String,
    val display_name: String,
    val identifier_key: String,
    val icon: String,
)
