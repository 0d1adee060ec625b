/*
 * Player status: idle, loading, or failed with an error code.
 */
package app.playback2

sealed class PlaybackState {
    object Idle : PlaybackState()
    object Loading : PlaybackState()
    class Error(val errorCode: String) : PlaybackState()
}
