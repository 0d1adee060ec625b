package fi.pridarel.commonutils.saveddata

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

// Create the DataStore instance as a property delegate
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "app_preferences")
