/*
 * Receives the player's events for video analytics, one method per event. Each gets a
 * PlayerSnapshot of the player's state at that moment; the sleep timer event also gets the timer's
 * value.
 */
package analytics3;

import player.tracking.PlayerSnapshot;

/** Receives the player's events for video analytics (PlayerAnalyticsBinder sends them). */
public interface PlayerEventListener {
    void onPlay(PlayerSnapshot snapshot);
    void onSeek(PlayerSnapshot snapshot);
    void onStop(PlayerSnapshot snapshot);
    void onVideoStart(PlayerSnapshot snapshot);
    void onHeartbeat(PlayerSnapshot snapshot);
    void onContentStart(PlayerSnapshot snapshot);
    void onAdStart(PlayerSnapshot snapshot);
    void onTrickPlay(PlayerSnapshot snapshot);
    void onPauseButton(PlayerSnapshot snapshot);
    void onAdEvent(PlayerSnapshot snapshot);
    void onSleepTimerEnabled(PlayerSnapshot snapshot, int sleepTimer);
    void onPlayButton(PlayerSnapshot snapshot);
    void onContentEnd(PlayerSnapshot snapshot);
    void onPause(PlayerSnapshot snapshot);
}
