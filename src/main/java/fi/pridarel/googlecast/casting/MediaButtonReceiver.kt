/*
 * Handles media button broadcasts for a cast player supplied by a subclass. Key-down events map to
 * play, pause, stop, or a toggle that reads the current player state once.
 */
package fi.pridarel.googlecast.casting

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import logging.Log2
import player.PlayerState
import player.PlayerStateSets

/**
 * Intercepts media button events and forwards them to the cast player
 */
abstract class MediaButtonReceiver : BroadcastReceiver() {

    /**
     * Supplied by subclasses; every handled key is forwarded to it.
     */
    protected abstract val controller: CastPlayer

    override fun onReceive(context: Context, intent: Intent) {
        if (Intent.ACTION_MEDIA_BUTTON == intent.action) {
            val event = intent.getParcelableExtra<KeyEvent?>(Intent.EXTRA_KEY_EVENT)

            // Key-up events are ignored so each press acts only once; other key codes fall through
            // the when and are left unhandled.
            if (event == null || event.action != KeyEvent.ACTION_DOWN)
                return

            Log2.d("Received media button key ${event.keyCode}")

            when (event.keyCode) {
                KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> togglePlayback()
                KeyEvent.KEYCODE_MEDIA_PLAY -> controller.play()
                KeyEvent.KEYCODE_MEDIA_STOP -> controller.stop()
                KeyEvent.KEYCODE_MEDIA_PAUSE -> controller.pause()
            }
        }
    }

    /**
     * Only the first emitted state is used. Buffering counts as playing, so a toggle during
     * buffering pauses.
     */
    private fun togglePlayback() {
        controller.observePlayerState()
            .take(1)
            .map(::isPlayingState)
            .subscribe(::applyPlaybackState)
    }

    private fun applyPlaybackState(playingCurrently: Boolean) {
        if (playingCurrently) {
            controller.pause()
        } else {
            controller.play()
        }
    }

    companion object {
        private fun isPlayingState(state: PlayerState): Boolean =
            state in PlayerStateSets.bufferingOrPlayingStates
    }
}
