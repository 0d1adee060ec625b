package fi.pridarel.commonutils.saveddata

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Manage Saved data with Preferences DataStore
 */
class CommonDataStore(appContext: Context) {

    private val context = appContext

    // Define preference keys
    private val crashReportsAllowedKey = booleanPreferencesKey("crash-reports-allowed")
    /**
     * Key names are what is stored on disk; renaming one drops its saved value, and a missing key
     * reads as false.
     */
    private val crashReportsDialogShownKey = booleanPreferencesKey("crash-reports-dialog-shown")

    // Bool value of crash reports permission
    val crashReportsAllowedPreferenceFlow: Flow<Boolean>
        get() = context.dataStore.data
            .map { preferences ->
                preferences[crashReportsAllowedKey] ?: false
            }

    // Bool value if Crash reports dialog has been shown
    val crashReportsDialogShownFlow: Flow<Boolean>
        get() = context.dataStore.data
            .map { preferences ->
                preferences[crashReportsDialogShownKey] ?: false
            }

    // Save permission bool value to store
    fun setCrashReportsAllowedPreference(allowed: Boolean) {
        // Returns before the write finishes, so a flow read made straight after may still emit the
        // old value.
        CoroutineScope(Dispatchers.IO).launch {
            setCrashReportsAllowedPreferenceSuspend(allowed)
        }
    }

    // Suspending function for setting permission bool
    private suspend fun setCrashReportsAllowedPreferenceSuspend(allowed: Boolean) {
        // The edit commits atomically, and both flows then emit the new value.
        context.dataStore.edit { preferences ->
            preferences[crashReportsAllowedKey] = allowed
        }
    }

    // Update crash reports dialog shown flag
    fun setCrashReportsDialogShown() {
        CoroutineScope(Dispatchers.IO).launch {
            setCrashReportsDialogShownSuspend()
        }
    }

    // Suspending function for Update crash reports dialog shown flag
    private suspend fun setCrashReportsDialogShownSuspend() {
        context.dataStore.edit { preferences ->
            preferences[crashReportsDialogShownKey] = true
        }
    }

    // Clear crash reports dialog shown flag
    fun resetCrashReportsDialogShown() {
        CoroutineScope(Dispatchers.IO).launch {
            context.dataStore.edit { preferences -> preferences.remove(crashReportsDialogShownKey) }
        }
    }
}
