/*
 * Wraps the base playback manager so that playback and download sessions feed the client's
 * analytics queue and follow the entitlement's rules. Construction copies bitrate limits into the
 * config, swaps the base session id for the client's session, installs a forwarding listener and
 * starts heartbeats and a flush trigger. Base player callbacks are turned into events by
 * fromAmcEvent and queued through dispatch, while seek, pause, stop and subtitle changes queue
 * their own events before calling the base class. A screen-off or background pause arms an alarm
 * that stops and resets the player after a time limit. reset tears the session down on a
 * one-second timer and then drops the external listener.
 */
package net.torvaria.emp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.view.SurfaceHolder;

import com.cytetor.android.imc.IMCConf;
import com.cytetor.android.imc.ImcManager;
import com.cytetor.android.imc.ImcManagerListener;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.torvaria.emp.Alarm.AlarmUtil;
import net.torvaria.emp.LibEvents.LibEventsUtil;
import net.torvaria.emp.ZipLogFiles.ZipLogFiles;
import net.torvaria.emp.download.AssetStorage;
import net.torvaria.emp.download.DownloadClient;
import net.torvaria.emp.util.Callback;
import net.torvaria.emp.util.Logging;

public class EMPManager extends ImcManager implements HeartbeatInfoProvider {
    private static final String TAG = EMPManager.class.getSimpleName();
    /**
     * Passes player callbacks on to the external listener; setListener updates it, so it starts
     * with no external listener.
     */
    private final ListenerForwarder listenerForwarder = new ListenerForwarder(this, this.externalListener);
    private EMPClient empClient;
    private boolean useLastViewedOffset;
    /**
     * -1 until createPlayer runs; mode 1 picks the download branches in stop, addHeartbeatInfo and
     * prepareStoragePath, and mode 2 skips bookmarks.
     */
    private int currentMode = -1;
    /**
     * Merged into the first playStarted event only, so later changes have no effect until a new
     * manager is built.
     */
    private Map<String, Object> analyticsCustomAttributes = new HashMap<>();
    private AnalyticsFlushTrigger flushTrigger;
    private boolean mIsFirstStartedPlaying;
    /**
     * Static, so setLogLevel on any instance changes the level every instance reads in reset.
     */
    private static int LOG_LEVEL;
    private AlarmUtil mAlarmUtil;
    private LibEventsUtil mPlaybackSessionAvailabilityEventsUtil;
    private boolean mIsPlayerKilledByAlarmUtil;
    private boolean mIsPaused;
    private boolean mIsStoped;
    /**
     * 15 * 60 * 1000 = 900000 ms of paused background time before the alarm stops and resets the
     * player.
     */
    public static long PLAYER_BACKGROUND_LIFE_LIMIT_MILLIS = 15 * 60 * 1000; // 15 Min
    private Context mContext;
    private ChannelExpirationService channelExpirationService;
    private ImcManagerListener externalListener;

    public EMPManager(EMPClient empClient, Activity activity, IMCConf conf) {
        super(activity, conf);
        injectInitialConfig(empClient, conf, activity);
        // Only this constructor creates the expiration service; the Context constructor leaves it
        // null, which is why every use checks for null.
        channelExpirationService = new ChannelExpirationService(this);
    }

    public void onEmpEvent(String event) {
    }

    public EMPManager(EMPClient empClient, Context context, IMCConf conf) {
        super(context, conf);
        injectInitialConfig(empClient, conf, context);
    }

    /**
     * Restrictions are applied before init so the config passed to the base class already carries
     * the entitlement's bitrate limits.
     */
    private void injectInitialConfig(EMPClient empClient, IMCConf conf, Context context) {
        applyRestrictions(empClient, conf);
        this.mContext = context;
        init(empClient);
        useLastViewedOffset = false;
    }

    /**
     * A null minBitrate or maxBitrate leaves that limit in the config unchanged; the config is
     * then stored in the inherited e_3 field.
     */
    private void applyRestrictions(EMPClient empClient, IMCConf conf) {
        final ImcPlaybackArguments playbackArguments = empClient.getEntitlement();
        if (empClient.getEntitlement().minBitrate != null) {
            conf.setMinBandwidth(playbackArguments.minBitrate);
        }
        if (empClient.getEntitlement().maxBitrate != null) {
            conf.setMaxBandwidth(playbackArguments.maxBitrate);
        }

        this.e_3 = conf;
    }

    private void init(EMPClient empClient) {
        this.empClient = empClient;
        mIsFirstStartedPlaying = true;
        //This prop is disabling Cytetor Analytics
        setProperty("IMC_PROPERTY_ANALYTICS", false);
        //This prop will replace Cytetor session uid
        overrideSessionId(empClient.getSession());
        // Registers the forwarder with the base class; the public setListener override does not
        // reach the base class, it only changes the forwarder's target.
        super.setListener(listenerForwarder);
        // Heartbeats every 55 seconds (55000 ms), with this object adding offset or download sizes
        // to each through addHeartbeatInfo.
        empClient.getAnalyticsdispatcher().enableHeartbeat((int) TimeUnit.SECONDS.toMillis(55), this);
        flushTrigger = new AnalyticsFlushTrigger(empClient);
        flushTrigger.start();
        Logging.d("EMPManager started");
    }

    /**
     * Failure is logged only, so playback still goes on with the base class's own session id.
     */
    private void overrideSessionId(String sessionId) {
        if (!tryOverrideSessionId(sessionId)) {
            Logging.e("Unable to override cytetor session.");
        }
    }

    /**
     * Walks the base class's declared String fields and replaces the first one whose value is 36
     * characters and parses as a UUID, returning true. A 36-character value that fails to parse
     * makes fromString throw, which ends the search in the catch and returns false, as does
     * finding no match.
     */
    private boolean tryOverrideSessionId(String sessionId) {
        try {
            Field[] fields = ImcManager.class.getDeclaredFields();
            for (Field field : fields) {
                if (field.getType() == String.class) {
                    field.setAccessible(true);
                    String currentValue = (String) field.get(this);
                    if (currentValue != null && currentValue.length() == 36) {
                        if (UUID.fromString(currentValue) != null) {
                            field.set(this, sessionId);
                            Logging.d(String.format("Override Cytetor session %s -> %s", currentValue, sessionId));
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logging.e(e.toString());
        }

        return false;
    }

    /**
     * Mode 1 has the storage create the asset directory; any other mode only looks up the asset's
     * existing path, with false passed as the second argument.
     */
    String prepareStoragePath(ImcPlaybackArguments params) throws IOException {
        final int mode = (params).imcMode;
        final AssetStorage assetStorage = empClient.getOfflineStorage();

        if (mode == 1) {
            return assetStorage.prepareAssetDirectory((params));
        } else {
            return assetStorage.getAssetStoragePath((params).assetId, false);
        }
    }

    /**
     * Turns the bookmark on only when the flag was set through useLastViewedOffset(true) and the
     * entitlement has a positive offset; otherwise it is turned off explicitly so an earlier
     * bookmark does not carry over.
     */
    private void prepareLastViewedOffset() {
        if (currentMode == 2) return;

        if (useLastViewedOffset && empClient.getEntitlement() != null &&
                empClient.getEntitlement().lastViewedOffset > 0) {
            setProperty("IMC_PROPERTY_BOOKMARK", true);
            setBookmark(empClient.getEntitlement().mediaLocator,
                    empClient.getEntitlement().lastViewedOffset);
        } else {
            setProperty("IMC_PROPERTY_BOOKMARK", false);
        }
    }

    /**
     * Takes mode, locator and token from the client and may throw IOException while preparing the
     * local storage path.
     */
    public void createPlayer(String... options) throws IOException {
        final int mode = empClient.getPlayMode();
        final String assetLocalUri = prepareStoragePath(empClient.getEntitlement());
        createPlayer(mode, empClient.getMediaLocator(), assetLocalUri, empClient.getPlayToken(), options);
    }

    /**
     * The mediaLocator argument is passed on as the local asset URI, while the media locator comes
     * from the client.
     */
    public void createPlayer(String mediaLocator, int mode, String... options) {
        createPlayer(mode, empClient.getMediaLocator(), mediaLocator, empClient.getPlayToken(), options);
    }

    @Override
    public void createPlayer(int mode, String mediaLocator, String assetLocalUri, String token, String[] options) {
        // Only for the log message, so a null path prints as empty text.
        String mediaLocatorText = (assetLocalUri == null) ? "" : assetLocalUri;
        Logging.d(String.format("Creating player. Mode %d, MediaId: %s, LocalPath: %s", mode, mediaLocator, mediaLocatorText));
        super.createPlayer(mode, empClient.getMediaLocator(), assetLocalUri, empClient.getPlayToken(), options);
        this.currentMode = mode;
        prepareLastViewedOffset();
        startCheckingPlaybackSessionAvailability();
        if (channelExpirationService != null) {
            channelExpirationService.load(empClient.getEntitlement());
        }
    }

    public void setAnalyticsCustomAttributes(Map<String, Object> data) {
        // Null or empty maps are ignored; keys already present are overwritten by the new values.
        if (data != null && !data.isEmpty()) {
            analyticsCustomAttributes.putAll(data);
        }
    }

    public void setAnalyticsCustomAttribute(String key, Object value) {
        analyticsCustomAttributes.put(key, value);
    }

    public void clearAnalyticsCustomAttributes() {
        analyticsCustomAttributes.clear();
    }

    /**
     * Maps a base player event code to an analytics event, or returns null for any code not
     * listed. Code 5 also unloads channel expiration before reporting completion.
     */
    BatchedEvent fromAmcEvent(int amcAnalyticsEvent) {
        final EventFactory eventFactory = getEventFactory();
        Logging.d("fromAmcEvent: " + amcAnalyticsEvent);

        switch (amcAnalyticsEvent) {
            case 5:
                if (channelExpirationService != null) {
                    channelExpirationService.unload();
                }
                return eventFactory.playCompleted(getVideoDuration());
            case 14:
                return eventFactory.adsStarted(getVideoPosition(), getAdUid());
            case 15:
                return eventFactory.adsCompleted(getVideoPosition(), getAdUid());
            case 6:
                return eventFactory.bufferingStarted(getVideoPosition());
            case 7:
                return eventFactory.bufferingStopped(getVideoPosition());
            case 1:
                // Only the first code 1 becomes playStarted; later ones report playResumed. The
                // bitrate is divided by 1000, so 2500000 is sent as 2500.
                if (mIsFirstStartedPlaying) {
                    final ImcPlaybackArguments params = empClient.getEntitlement();
                    final String productId = params != null ? params.productId : null;
                    final BatchedEvent event = eventFactory.playStarted(
                            getVideoPosition(), empClient.getMediaLocator(),
                            getVideoDuration(), getBitrate() / 1000, currentMode,
                            empClient.getChannelId(), empClient.getProgramId(), empClient.getAssetId(), productId);
                    // Attributes are attached only when some were set, so an empty map adds no
                    // key.
                    if (!analyticsCustomAttributes.isEmpty()) {
                        event.putMap("Attributes", analyticsCustomAttributes);
                    }
                    mIsFirstStartedPlaying = false;
                    return event;
                }
                return eventFactory.playResumed(getVideoPosition());
            case 3:
                return eventFactory.playResumed(getVideoPosition());
            case 2:
                return eventFactory.playPaused(getVideoPosition());
            case 10:
                return eventFactory.downloadCompleted(empClient.getAssetId(), this);
            case 12:
                return eventFactory.downloadCancelled(empClient.getAssetId(), this, null);
            case 8:
                return eventFactory.downloadStarted(empClient.getAssetId(), getVideoDuration(), getMediaSize());
            case 9:
                return eventFactory.downloadStopped(empClient.getAssetId(), this, null);
            case 11:
                return eventFactory.downloadPaused(empClient.getAssetId(), this);
        }

        return null;
    }

    void dispatch(final BatchedEvent event) {
        empClient.enqueue(event);
    }

    private boolean isLive() {
        return empClient.isLiveEntitlement();
    }

    @Override
    public boolean timeshiftEnabled() {
        return empClient.timeshiftEnabled();
    }

    EventFactory getEventFactory() {
        return empClient.getEventFactory();
    }

    private AnalyticsFlushTrigger getFlushTrigger() {
        return flushTrigger;
    }

    public boolean canPause() {
        // Non-live content can always pause; live content only with timeshift.
        return !isLive() || timeshiftEnabled();
    }

    /**
     * Forward moves need ffEnabled and backward moves need rwEnabled, judged against the current
     * position. At position 100, a target of 150 with ffEnabled false gives false. A target equal
     * to the position passes both checks and then only the live/timeshift rule applies. The
     * entitlement is read without a null check.
     */
    public boolean canScrub(final int absoluteTime) {
        final ImcPlaybackArguments playbackArguments = empClient.getEntitlement();
        final int currentTime = getVideoPosition();
        if (!playbackArguments.ffEnabled && (absoluteTime > currentTime)) {
            return false;
        }
        if (!playbackArguments.rwEnabled && (absoluteTime < currentTime)) {
            return false;
        }
        return !isLive() || timeshiftEnabled();
    }

    @Override
    public boolean forwardEnabled() {
        final ImcPlaybackArguments playbackArguments = empClient.getEntitlement();
        // With no entitlement, forward and rewind are both allowed.
        return playbackArguments != null ? playbackArguments.ffEnabled : true;
    }

    @Override
    public boolean rewindEnabled() {
        final ImcPlaybackArguments playbackArguments = empClient.getEntitlement();
        return playbackArguments != null ? playbackArguments.rwEnabled : true;
    }

    public void trace(final String data) {
        dispatch(getEventFactory().trace(data, this));
    }

    @Override
    public void seek(int seconds) {
        if (canScrub(seconds)) {
            dispatch(getEventFactory().scrubbedTo(seconds));
            super.seek(seconds);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder h) {
        super.surfaceCreated(h);
        Logging.d("AlarmUtil " + "surfaceCreated");
    }

    @Override
    public void surfaceDestroyed() {
        super.surfaceDestroyed();
        Logging.d("AlarmUtil " + "surfaceDestroyed");
        // Losing the surface while paused but not stopped counts as background time, so the kill
        // alarm starts.
        if (mIsPaused && !mIsStoped) {
            startBackgroundHeartbeatsLimiter();
        }
    }

    @Override
    public void pause() {
        Logging.d("AlarmUtil " + "pause");
        // When pausing is not allowed nothing changes: no flag, no alarm, no base pause.
        if (!canPause()) {
            return;
        }
        // With the screen on, the alarm is left to surfaceDestroyed; with it off, the limit starts
        // counting at once.
        if (isScreenOn()) {
            Logging.d("AlarmUtil " + "screen on");
        } else {
            Logging.d("AlarmUtil " + "screen off");
            startBackgroundHeartbeatsLimiter();
        }
        mIsPaused = true;
        super.pause();
    }

    @Override
    public void resume() {
        Logging.d("AlarmUtil " + "resume");
        // Clearing both flags and cancelling the alarm means a later surface loss while playing
        // does not arm it.
        mIsPaused = false;
        mIsStoped = false;
        stopBackgroundHeartbeatsLimiter();
        super.resume();
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void prevProgram() {
        final String message = "unsupported functionality";
        // Always reports error -70 to the external listener instead of changing program.
        externalListener.onError(-70, message);
    }

    @Override
    public void nextProgram() {
        final String message = "unsupported functionality";
        externalListener.onError(-70, message);
    }

    private boolean isScreenOn() {
        PowerManager powerManager = (PowerManager) mContext
                .getSystemService(Context.POWER_SERVICE);
        // isInteractive is used from API level 20; older devices fall back to isScreenOn.
        if (Build.VERSION.SDK_INT >= 20) {
            return powerManager.isInteractive();
        } else {
            return powerManager.isScreenOn();
        }
    }

    private void startBackgroundHeartbeatsLimiter() {
        Logging.d("AlarmUtil " + "startBackgroundHeartbeatsLimiter");
        // Cancels any alarm still pending before arming a new one, so at most one countdown is
        // active.
        stopBackgroundHeartbeatsLimiter();
        mAlarmUtil = new AlarmUtil(mContext);

        Intent intent = new Intent("net.torvaria.emp.Alarm.AlarmUtilReceiver");
        intent.putExtra("MESSAGE", "PLAYBACK_SHOULD_BE_ABORTED");

        mAlarmUtil.setAlarm(intent, PLAYER_BACKGROUND_LIFE_LIMIT_MILLIS,
                new Callback<Intent>() {
                    @Override
                    public void response(final Intent intent) {
                        Logging.d("AlarmUtil " + "BroadcastReceiver onReceived: " +
                                intent.getStringExtra("MESSAGE"));
                        // When the alarm fires the player is stopped with a reason, which queues
                        // playAborted or downloadCancelled, then reset; the killed flag is set
                        // only after reset's timer reports success.
                        stop("Killed by AlarmUtil");
                        reset(new Callback<Boolean>() {
                            @Override
                            public void response(Boolean obj) {
                                if (obj) {
                                    mIsPlayerKilledByAlarmUtil = true;
                                    Logging.d("AlarmUtil " + "isPlayerKilled: " + isPlayerKilled());
                                }
                            }
                        });
                    }
                });
    }


    private void stopBackgroundHeartbeatsLimiter() {
        Logging.d("AlarmUtil " + "stopBackgroundHeartbeatsLimiter");
        // Null before the first start, so resume and stop can call this at any time.
        if (mAlarmUtil != null) {
            mAlarmUtil.cancelAlarm();
        }
    }

    private void startCheckingPlaybackSessionAvailability() {
        // Drops any earlier listener so repeated createPlayer calls do not stack receivers.
        stopCheckingPlaybackSessionAvailability();
        mPlaybackSessionAvailabilityEventsUtil = new LibEventsUtil(mContext);

        mPlaybackSessionAvailabilityEventsUtil
                .setListener("net.torvaria.emp.LibEvents.invalidSessionToken",
                        new Callback<Intent>() {
                            @Override
                            public void response(final Intent intent) {
                                // On an invalid session token the external listener gets error 401
                                // with the broadcast's message and listening stops. With no
                                // external listener the broadcast is ignored and the listener
                                // stays registered.
                                if (intent.getAction().equals("net.torvaria.emp.LibEvents.invalidSessionToken")) {
                                    Logging.d("LibEventsUtil " + "ACTION_INVALID_SESSION_TOKEN");
                                    if (EMPManager.this.externalListener != null) {
                                        final String message = intent.getStringExtra("MESSAGE");
                                        externalListener.onError(401, message);
                                        stopCheckingPlaybackSessionAvailability();
                                    }
                                }
                            }
                        });
    }

    private void stopCheckingPlaybackSessionAvailability() {
        if (mPlaybackSessionAvailabilityEventsUtil != null) {
            mPlaybackSessionAvailabilityEventsUtil.removeListener();
        }
    }

    @Override
    public void stop() {
        stop(null);
    }

    /**
     * A null reason is logged as not declared and is passed as null into the event.
     */
    public void stop(String reason) {
        Logging.d((reason == null) ? "Stop (Reason not declared)" : "Stop (" +
                reason + ")");
        // Set before the event is queued so surfaceDestroyed no longer arms the alarm after a
        // stop.
        mIsStoped = true;

        // Mode 1 reports a cancelled download, any other mode reports aborted playback at the
        // current position.
        if (currentMode == 1) {
            dispatch(getEventFactory().downloadCancelled(empClient.getAssetId(), this, reason));
        } else {
            dispatch(getEventFactory().playAborted(getVideoPosition(), reason));
        }

        stopBackgroundHeartbeatsLimiter();

        if (channelExpirationService != null) {
            channelExpirationService.unload();
        }

        super.stop();
    }

    @Override
    public void setCC(boolean enabled) {
        // The subtitle event is queued before the base class applies the change.
        dispatch(getEventFactory().subtitlesEnabled(getVideoPosition(), enabled));
        super.setCC(enabled);
    }

    @Override
    public void setListener(ImcManagerListener listener) {
        // Updates both the forwarder's target and the field read by prevProgram, nextProgram and
        // the session-token callback.
        listenerForwarder.setExternalListener(listener);
        this.externalListener = listener;
    }

    @Override
    public void addHeartbeatInfo(BatchedEvent event) {
        // Mode 1 heartbeats carry download progress; every other mode carries the playback offset
        // read from the base class.
        if (currentMode == 1) {
            event.put("DownloadedSize", getDownloadedSize());
            event.put("MediaSize", getMediaSize());
        } else {
            event.setOffsetTime(super.getVideoPosition());
        }
    }

    /**
     * Stops the flush trigger before anything else. State 10 records a finished download and 12 an
     * interrupted one; any other state changes no download record. Failures are logged rather than
     * thrown so the entitlement refresh still runs.
     */
    void playbackEnded(int state) {
        getFlushTrigger().stop();
        DownloadClient downloadClient = empClient.getDownloadClient();
        String assetId = empClient.getAssetId();

        switch (state) {
            case 10: {
                try {
                    downloadClient.notifyDownloadCompleted(assetId);
                } catch (Exception ex) {
                    Logging.e(String.format("Failed to save download state of asset %s. IMC Code: %d, Reason: %s ",
                            assetId, state, ex.getMessage()));
                }
                break;
            }
            case 12: {
                try {
                    downloadClient.notifyDownloadInterrupted(assetId);
                } catch (Exception ex) {
                    Logging.e(String.format("Failed to save download state of asset %s. IMC Code: %d, Reason: %s ",
                            assetId, state, ex.getMessage()));
                }
                break;
            }
        }

        AssetStorage assetStorage = empClient.getOfflineStorage();

        if (assetStorage != null) {
            assetStorage.refreshEntitlements();
        }
    }

    @Override
    public void reset() {
        reset(null);
    }

    /**
     * Resets the base player, unloads channel expiration and stops the session-token watch right
     * away; the rest runs about 1000 ms later on a java.util.Timer thread, so the callback is not
     * called on the calling thread.
     */
    public void reset(final Callback<Boolean> callback) {
        super.reset();

        if (channelExpirationService != null) {
            channelExpirationService.unload();
        }

        stopCheckingPlaybackSessionAvailability();
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                if (empClient != null) {
                    empClient.clean();
                }

                // Log files are zipped only when the log level is exactly 2.
                if (LOG_LEVEL == 2) {
                    new ZipTask().execute();
                }

                // Clears the external listener last, after cleanup, so errors raised during reset
                // can still reach it.
                setListener(null);

                if (callback != null) {
                    // Always reports true when it runs; the alarm path relies on this to mark the
                    // player as killed.
                    callback.response(true);
                }
            }
        }, 1000);

    }

    /**
     * True only after the background alarm has stopped and reset the player; nothing here clears
     * it.
     */
    public boolean isPlayerKilled() {
        return mIsPlayerKilledByAlarmUtil;
    }

    public boolean useLastViewedOffset() {
        return useLastViewedOffset;
    }

    public void useLastViewedOffset(boolean useLastViewedOffset) {
        this.useLastViewedOffset = useLastViewedOffset;
    }


    public EMPClient getEmpClient() {
        return empClient;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public void setLogLevel(final int level) {
        super.setLogLevel(level);
        // Also stored in the static field, so reset uses the most recent level set on any
        // instance.
        LOG_LEVEL = level;
    }

    public int getLogLevel() {
        return LOG_LEVEL;
    }

    /**
     * Runs the log zipping off the calling thread, keyed by the application's package name.
     */
    private class ZipTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            //Get the application's package name.
            String packageName = mContext.getPackageName();
            ZipLogFiles zipLogFiles = ZipLogFiles.getInstance();
            // Zips through the shared ZipLogFiles instance; the returned text is not used by
            // onPostExecute.
            zipLogFiles.zip(packageName);
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

}
