/*
 * Receives player callbacks and for each one syncs the playback tracker with the snapshot, builds
 * a fresh map of clip fields and sends it with an event type. The counters clipNumber, breakIndex
 * and contentStartNumber persist across callbacks, so numbering depends on call order. Each
 * accepted ad start and the first content start advance clipNumber, and a midroll ad at index 1
 * opens a new break. onVideoStart reports only once per instance. Building the map resets the
 * snapshot's rebuffer duration, so each event carries only the rebuffering since the previous
 * event.
 */
package analytics3;

import app.playback.SeekEvent;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import player.PlayerState;
import playback.AdState;
import player.tracking.PlayerSnapshot;

import fk.BaseAnalyticsTracker;
import app.config2.ConfigSchema;
import app.config2.HeartBeatSpec;
import app.urlmapping.MappingConfig;
import analytics.clip.PlaybackTracker;
import analytics.clip.ReportFields;
import logging.Log2;

/**
 * Turns player events into key/value maps for sinks keyed by Provider. Only the PRIDAREL sink is
 * registered, so single-provider sends and the pause broadcast reach the same logger.
 */
@Deprecated
public class VideoAnalyticsTracker implements PlayerEventListener {
    private final BaseAnalyticsTracker player;
    private final PlaybackTracker playbackState;
    private final HeartBeatSpec adapter;
    /**
     * Sinks by provider; notifyHandler silently drops a send for a provider with no entry.
     */
    private final Map<Provider, EventSink> handlers;
    /**
     * Caller's metadata: ns_st_ct feeds classification_type, and onContentStart copies every entry
     * into its event map.
     */
    private final Map<String, String> metadata;

    /**
     * Set by the first onVideoStart; later calls return before reporting anything.
     */
    private boolean started = false;
    /**
     * Example: a preroll ad gets 1 and the content gets 2. A later midroll ad gets 3, while
     * content resumed after it still reports 2.
     */
    private int clipNumber = 0;
    /**
     * Number of midroll breaks begun; content reports part breakIndex+1 and ads report this value
     * as current_break_index.
     */
    private int breakIndex = 0;
    /**
     * Null until the first onContentStart, then fixed, so content resuming after ads keeps its
     * original clip_number.
     */
    private Integer contentStartNumber = null;

    public VideoAnalyticsTracker(BaseAnalyticsTracker videoPlayer,
                                 MappingConfig mappingConfig,
                                 Map<String, String> metadata) {
        this.player = videoPlayer;
        this.playbackState = new PlaybackTracker();
        EventLogger logger = new EventLogger(videoPlayer, mappingConfig, metadata);
        handlers = new HashMap<>();
        handlers.put(Provider.PRIDAREL, logger);
        this.metadata = metadata;
        // The heartbeat spec exists only for ConfigSchema configs; otherwise getAdapter returns
        // null.
        if (mappingConfig instanceof ConfigSchema) {
            adapter = ((ConfigSchema) mappingConfig).getHeartBeatSpec();
        } else {
            adapter = null;
        }
    }

    /**
     * Playing means playing content; the position reaches the tracker only in that state, so ad
     * playback and pauses send it no position updates.
     */
    private void updatePlayingState(PlayerSnapshot state) {
        boolean playing = state.getState() == PlayerState.PlayingContent;
        playbackState.setPlaying(playing);
        if (playing) {
            playbackState.update(state.getPosition());
        }
    }

    /**
     * Returns a new mutable map on every call, so callers can add event-specific keys. It reads
     * and then resets the snapshot's rebuffer, so it must be built only once per event.
     */
    private Map<String, String> buildClipVariables(PlayerSnapshot snapshot) {
        Map<String, String> variables = new HashMap<>();
        // An event counts as an ad whenever the snapshot carries any ad state.
        boolean isAd = snapshot.getAdState() != null;
        boolean isLive = snapshot.getClip().isLiveStream();
        variables.put("is_ad", "" + isAd);
        variables.put("video_accumulated_playing_time", playbackState.getAccumulatedTime());
        variables.put("clip_number", "" + clipNumber);
        // Ads always report part 1; content reports breakIndex+1, e.g. part 3 after two midroll
        // breaks.
        variables.put("part_number_of_clip", isAd ? "1" : ("" + (breakIndex+1)));
        variables.put("live", !isLive ? "0" : "1");

        variables.put("clip_dimensions", snapshot.getClip().getContent().getDimensions());
        variables.put("clip_length_ms", "" + ReportFields.clipLengthMs(isAd, isLive, snapshot.getPosition().getDuration()));
        variables.put("total_number_of_parts", "" + ReportFields.totalNumberOfParts(snapshot.getClip()));
        // The ad type is passed only for ads, since getAdState() is null otherwise.
        variables.put("classification_type", ReportFields.classificationType(metadata.get("ns_st_ct"), isLive, isAd ? snapshot.getAdState().getType() : null, snapshot.getClip().getContent().isSupla()));
        variables.put("vidref", ReportFields.vidref(snapshot.getClip().getX(), snapshot.getClip().getY()));


        variables.put("video_absolute_position", "" + snapshot.getPosition().getPosition()); // player position
        variables.put("video_rebuffering_duration", "" + snapshot.getRebuffer().getDuration());
        Log2.d("video_rebuffering_duration " + snapshot.getRebuffer().getDuration());
        // Reset right after reading, so the next event reports only the rebuffering that happens
        // after this one.
        snapshot.getRebuffer().reset();

        if (isAd) {
            variables.put("current_break_index", "" + breakIndex);
        }

        // Speed is floored to one decimal: 1.57 becomes 1.5 and -1.57 becomes -1.6.
        variables.put("trickplay_speed", "" + BigDecimal.valueOf(snapshot.getTrickplaySpeed()).setScale(1, RoundingMode.FLOOR).doubleValue());


        variables.put("timestamp", "" + System.currentTimeMillis());

        Log2.d("clipVariables: " + variables);
        return variables;
    }

    private void notifyHandler(Provider provider, PlayerEvent event, Map<String, String> clipVariables, Map<String, String> contentVariables) {
        EventSink handler = handlers.get(provider);
        if (handler != null) {
            handler.send(event, clipVariables, contentVariables);
        }
    }

    /**
     * Sends to every registered sink; in this class only onPause uses it.
     */
    private void notifyAllHandlers(PlayerEvent event, Map<String, String> clipVariables, Map<String, String> contentVariables) {
        for (EventSink handler: handlers.values()) {
            handler.send(event, clipVariables, contentVariables);
        }
    }

    @Override
    public void onPlay(PlayerSnapshot snapshot) {
        updatePlayingState(snapshot);
        Map<String, String> clipVariables = buildClipVariables(snapshot);
        // Content-level variables are never filled; every send passes an immutable empty map, so
        // sinks must not write to it.
        notifyHandler(Provider.PRIDAREL, PlayerEvent.PLAY, clipVariables, Collections.EMPTY_MAP);

    }


    @Override
    public void onSeek(PlayerSnapshot snapshot) {
        updatePlayingState(snapshot);
        SeekEvent seekEvent = snapshot.getSeek();
        Map<String, String> clipVariables = buildClipVariables(snapshot);
        // Seek offsets are truncated from milliseconds to whole seconds, e.g. 65900 ms becomes 65.
        clipVariables.put("seek_start_position", "" + (seekEvent.getPreviousMs()  / 1000L));
        clipVariables.put("seek_end_position", "" + (seekEvent.getNextMs() / 1000L));
        notifyHandler(Provider.PRIDAREL, PlayerEvent.DRAGGED, clipVariables, Collections.EMPTY_MAP);
    }

    @Override
    public void onStop(PlayerSnapshot snapshot) {
        updatePlayingState(snapshot);
        Map<String, String> clipVariables = buildClipVariables(snapshot);
        notifyHandler(Provider.PRIDAREL, PlayerEvent.STOP, clipVariables, Collections.EMPTY_MAP);
    }

    @Override
    public void onVideoStart(PlayerSnapshot snapshot) {
        // No updatePlayingState here; the tracker is started instead, once per instance.
        if (started) {
            return;
        }
        started = true;
        playbackState.start();

        PlayerEvent event = PlayerEvent.VIDEO_START;
        if (snapshot.getClip().isAutostart()) {
            event = PlayerEvent.VIDEO_AUTOSTART;
        }
        Map<String, String> clipVariables = buildClipVariables(snapshot);
        notifyHandler(Provider.PRIDAREL, event, clipVariables, Collections.EMPTY_MAP);
    }

    @Override
    public void onHeartbeat(PlayerSnapshot snapshot) {
        updatePlayingState(snapshot);
        Map<String, String> variables = buildClipVariables(snapshot);
        notifyHandler(Provider.PRIDAREL, PlayerEvent.HEARTBEAT, variables, Collections.EMPTY_MAP);
    }

    @Override
    public void onContentStart(PlayerSnapshot snapshot) {
        // Marks playing directly, without reading the snapshot state or passing a position.
        playbackState.setPlaying(true);

        // Metadata goes in first, so clip fields of the same name from buildClipVariables
        // overwrite it.
        Map<String, String> clipVariables = new HashMap<>(metadata);
        if (contentStartNumber == null) {
            Log2.d("real contentStart");
            clipNumber++;
            contentStartNumber = clipNumber;
        } else {
            Log2.d("contentStart after ads");
        }
        clipVariables.putAll(buildClipVariables(snapshot));
        // Replaces the running clipNumber with the number fixed at the first content start.
        clipVariables.put("clip_number", "" + contentStartNumber);
        notifyHandler(Provider.PRIDAREL, PlayerEvent.CONTENT_START, clipVariables, Collections.EMPTY_MAP);
    }

    @Override
    public void onAdStart(PlayerSnapshot snapshot) {
        AdState ad = snapshot.getAdState();
        // Snapshots without ad state are ignored entirely: no counter changes and nothing is sent.
        if (ad == null) {
            return;
        }
        clipNumber++;

        // Counted before the map is built, so ads in the first midroll report current_break_index
        // 1, while prerolls keep 0.
        if ((ad.getType() == AdState.Type.midroll) && (ad.getIndex() == 1)) {
            breakIndex++;
        }
        updatePlayingState(snapshot);
        Map<String, String> clipVariables = buildClipVariables(snapshot);
        notifyHandler(Provider.PRIDAREL, ad.getType().getTracker(), clipVariables, Collections.EMPTY_MAP);
    }

    @Override
    public void onTrickPlay(PlayerSnapshot snapshot) {
        updatePlayingState(snapshot);

        Log2.d("trickPlay: " + snapshot.getTrickplaySpeed());
        Map<String, String> clipVariables = buildClipVariables(snapshot);
        notifyHandler(Provider.PRIDAREL, PlayerEvent.TRICK_PLAY, clipVariables, Collections.EMPTY_MAP);
    }

    @Override
    public void onPauseButton(PlayerSnapshot snapshot) {
        updatePlayingState(snapshot);
        // user initiated pause
        Map<String, String> clipVariables = buildClipVariables(snapshot);
        notifyHandler(Provider.PRIDAREL, PlayerEvent.PAUSE_BUTTON, clipVariables, Collections.EMPTY_MAP);
    }

    @Override
    public void onAdEvent(PlayerSnapshot snapshot) {
        updatePlayingState(snapshot);
        Map<String, String> clipData = buildClipVariables(snapshot);
        // The event name is the ad type's name; getAdState() is dereferenced directly, so the
        // snapshot must carry ad state.
        notifyHandler(Provider.PRIDAREL, snapshot.getAdState().getType().getName(), clipData, Collections.EMPTY_MAP);
    }

    @Override
    public void onSleepTimerEnabled(PlayerSnapshot snapshot, int sleepTimer) {
        updatePlayingState(snapshot);

        Log2.d("sleep timer: " + sleepTimer);
        Map<String, String> variables = buildClipVariables(snapshot);
        variables.put("sleeptime", "" + sleepTimer);
        notifyHandler(Provider.PRIDAREL, PlayerEvent.SLEEP_TIMER_ENABLED, variables, Collections.emptyMap());
    }

    @Override
    public void onPlayButton(PlayerSnapshot snapshot) {
        updatePlayingState(snapshot);
        Map<String, String> variables = buildClipVariables(snapshot);
        notifyHandler(Provider.PRIDAREL, PlayerEvent.PLAY_BUTTON, variables, Collections.emptyMap());
    }

    @Override
    public void onContentEnd(PlayerSnapshot snapshot) {
        updatePlayingState(snapshot);
        Map<String, String> clipVariables = buildClipVariables(snapshot);
        notifyHandler(Provider.PRIDAREL, PlayerEvent.CONTENT_END, clipVariables, Collections.emptyMap());
    }

    @Override
    public void onPause(PlayerSnapshot snapshot) { //on pause
        updatePlayingState(snapshot);
        Map<String, String> clipVariables = buildClipVariables(snapshot);
        // Pause is the one event broadcast to all sinks rather than sent to PRIDAREL alone.
        notifyAllHandlers(PlayerEvent.PAUSE, clipVariables, Collections.emptyMap());
    }

    public HeartBeatSpec getAdapter() {
        return adapter;
    }
}
