package analytics3;

import java.util.Locale;

/** The video analytics events; each is sent under its name in lower case, the event's key in the config. */
public enum PlayerEvent {
    PLAY, DRAGGED, STOP, VIDEO_START, VIDEO_AUTOSTART, HEARTBEAT, CONTENT_START, CONTENT_END, TRICK_PLAY,
    PAUSE, PAUSE_BUTTON, PLAY_BUTTON, SLEEP_TIMER_ENABLED, AD_START, AD_END;

    public String getKey() {
        return name().toLowerCase(Locale.ROOT);
    }
}
