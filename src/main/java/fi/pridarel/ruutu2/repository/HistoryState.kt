/*
 * Represents history as loading, a loaded item list, or empty; Loaded prints itself as
 * Data(items=...).
 */
package fi.pridarel.ruutu2.repository

import app.playback2.HistoryContent

sealed class HistoryState {
    object Loading : HistoryState()
    data class Loaded(val items: List<HistoryContent>) : HistoryState() {
        override fun toString() = "Data(items=$items)"
    }

    object Empty : HistoryState()
}
