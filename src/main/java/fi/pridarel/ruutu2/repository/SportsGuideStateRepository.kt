package fi.pridarel.ruutu2.repository

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import logging.Log2

/**
 * Persists sports-guide state that should survive between launches: the locally saved sports
 * series IDs, stored as JSON.
 */
class SportsGuideStateRepository(
    private val datastore: DataStore<Preferences>,
    private val gson: Gson,
) {
    /**
     * Gson needs this captured List<String> type, since List::class alone would lose the element
     * type; reading and writing use the same type.
     */
    private val seriesIdsType = object : TypeToken<List<String>>() {}.type

    /** Locally saved sports series IDs; empty when none are stored or they cannot be read. */
    fun getSportsSeriesIds(): Flow<List<String>> =
        datastore.data.map { prefs ->
            prefs[DataStoreKeys.sportSeriesIds]?.let { json ->
                runCatching { gson.fromJson<List<String>>(json, seriesIdsType) }
                    .onFailure { Log2.error("Failed to get sport series from data store.") }
                    .getOrDefault(emptyList())
            } ?: emptyList()
        }

    /** Replaces the locally saved sports series IDs. */
    suspend fun setSportsSeriesIds(seriesIds: List<String>) {
        // The whole list is written as one JSON string, so this overwrites rather than merges the
        // earlier IDs.
        datastore.edit { prefs ->
            prefs[DataStoreKeys.sportSeriesIds] = gson.toJson(seriesIds, seriesIdsType)
        }
    }

    /**
     * These key names are persisted on disk, so renaming one makes previously saved IDs
     * unreadable.
     */
    private object DataStoreKeys {
        val sportSeriesIds = stringPreferencesKey("sport_series_ids")
    }
}
