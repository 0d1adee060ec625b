package fi.pridarel.ruutu2.common.notifications

import fi.pridarel.notifications.domain.PreferencesResponse

/**
 * Loading until preferences arrive, then PreferencesLoaded, or Unavailable if they cannot be shown.
 */
sealed class PreferencesState {
    object Loading : PreferencesState()
    data class PreferencesLoaded(val item: PreferencesResponse) : PreferencesState()
    object Unavailable : PreferencesState()
}
