/*
 * Wraps an IMC player in the BasePlayer contract. A start request fetches an IMC configuration
 * from the services layer, then builds and initialises an ImcManager. The manager's listener
 * callbacks then create the player, start it, apply a pending seek, and map its state codes onto
 * BasePlayer states and analytics events. Callbacks are moved onto the UI thread through the
 * layout's post queue, and that work stops once destroy clears the layout. Rx pipelines built in
 * the constructor fit the video surface to the container, tick progress while playing, and
 * serialise start requests so only the latest proceeds.
 */
package fi.pridarel.ruutu.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.akamai.android.analytics.AnalyticsPlugin;
import com.akamai.android.analytics.EndReasonCodes;
import com.akamai.android.analytics.PluginCallBacks;
import com.cytetor.android.imc.IMCConf;
import com.cytetor.android.imc.ImcManager;
import com.cytetor.android.imc.ImcManagerListener;
import com.thirdpresence.ruutu.R;

import fi.pridarel.player.engine.base.BasePlayer;
import fi.pridarel.player.engine.error.PlayerError;
import fi.pridarel.player.log.Logger;
import fi.pridarel.player.model.ImcConfig;
import fi.pridarel.player.model.Size;
import fi.pridarel.player.service.PlayerServices;
import fi.pridarel.player.util.ObservableValue;
import fi.pridarel.player.view.Progress;
import fi.pridarel.ruutu.ErrorEvent;
import fi.pridarel.ruutu.ErrorBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

public class CytetorPlayer extends BasePlayer {
    private static final String logTag = "CytetorPlayer";
    static final String imcVersion = ImcManager.getIMCVersion();

    private ViewGroup container;
    private RelativeLayout playerLayout;
    private ImcManager imcManager;
    private AnalyticsPlugin analyticsPlugin;
    private ImcConfig config;
    /**
     * Set true only when the manager reports state code 1, and cleared by releasePlayer; surface
     * forwarding, resume and isReady all depend on it.
     */
    private boolean ready;
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private final PublishSubject<Integer> startRequests = PublishSubject.create();
    /**
     * Start offset in milliseconds, carried from startPlayback to the first state-1 callback,
     * where a positive value triggers one seek and is then reset to 0.
     */
    private int pendingSeekPosition;
    /**
     * Makes the license copy run only on the first successful config fetch of this instance;
     * playerType keeps its result for every later manager.
     */
    private boolean licenseChecked = false;
    private int playerType = 0;

    /**
     * Holds the surface the manager hands over in onSurfaceViewCreated; it is null before that and
     * after destroy, and the resize pipeline switches on it.
     */
    private final ObservableValue<SurfaceView> surfaceViewSubject = ObservableValue.create((SurfaceView) null);

    /**
     * Latest measured size of the player layout, fed by the layout listener and consumed by the
     * resize pipeline.
     */
    private final ObservableValue<Size> videoSizeSubject = ObservableValue.create(Size.EMPTY);

    private final View.OnLayoutChangeListener layoutChangeListener = (view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
        final int width = right - left;
        final int height = bottom - top;
        final Size currentSize = videoSizeSubject.get();
        // Emits only on a real size change, so a relayout with the same bounds does not restart
        // the debounced resize.
        if (currentSize.width != width || currentSize.height != height) {
            videoSizeSubject.set(new Size(width, height));
        }
    };

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder sh) {
            Logger.debug(logTag, "surfaceCreated called");
            // Until the first state-1 callback sets ready, a new surface is not passed to the
            // manager.
            if (imcManager != null && ready) {
                imcManager.surfaceCreated(sh);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder sh, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder sh) {
            Logger.debug(logTag, "surfaceDestroyed called");
            // Forwarded regardless of ready, so a manager still starting up also learns that the
            // surface is gone.
            if (imcManager != null) {
                imcManager.surfaceDestroyed();
            }
        }
    };

    /**
     * Callbacks that change player state are posted to the UI thread and recheck imcManager there,
     * since the player may have been released in between.
     */
    private final ImcManagerListener imcListener = new ImcManagerListener() {
        @Override
        public void onDeviceRegistered() {
            Logger.debug(logTag, "onDeviceRegistered");
            // Registration is handled the same way as completed init, so it also leads to player
            // creation.
            onInitCompleted();
        }

        @Override
        public void onInitCompleted() {
            Logger.debug(logTag, "onInitCompleted");
            // Runs on the UI thread; if the player was released or destroyed meanwhile, the null
            // check or postToView drops the call. It reads the config stored by the latest start
            // request.
            postToView(() -> {
                if (imcManager != null) {
                    imcManager.createPlayer(media.isLive() ? 3 : 0, config.contentUrl, "", config.contentToken, new String[0]);
                    Logger.debug(logTag, "onInitCompleted createPlayer done");
                }
            });
        }

        @Override
        public void onInfo(final int type, final Object data, final Object innerPlayerDebug) {
            Logger.debug(logTag, "onInfo type=" + type + ", data=" + data);
        }

        @Override
        public void onPlayReady() {
            Logger.debug(logTag, "onPlayReady");
            // Starting is deferred to the UI thread and skipped if the manager was released in
            // between; a failure is only logged and leaves the state unchanged.
            postToView(() -> {
                if (imcManager == null) {
                    return;
                }
                try {
                    imcManager.start();
                } catch (Exception ex) {
                    Logger.error(logTag, "onPlayReady caught exception:" + ex.toString());
                }
            });
        }

        @Override
        public void onStateChanged(final int state) {
            Logger.debug(logTag, "onStateChanged " + state);
            postToView(() -> {
                try {
                    if (imcManager == null) {
                        return;
                    }
                    // Dispatch happens only while a manager exists, so callbacks arriving after
                    // release are ignored.
                    handleState(state);
                } catch (Exception ex) {
                    Logger.error(logTag, "onStateChanged", ex);
                }
            });
        }

        private void handleState(final int state) {
            switch (state) {
                case 1:
                    // A start with an offset seeks there instead of reporting PLAYING. For
                    // example, startPlayback(30000) makes the first state-1 callback seek to 30000
                    // ms; any later state-1 callback, with the offset now 0, reports PLAYING.
                    if (pendingSeekPosition > 0) {
                        imcManager.seek(pendingSeekPosition);
                        pendingSeekPosition = 0;
                    } else {
                        setState(State.PLAYING);
                    }
                    // Marks the manager usable for seek, pause, progress and surface forwarding;
                    // analytics play is reported on every state-1 callback, seek or not.
                    ready = true;
                    analyticsPlugin.handlePlay();
                    break;
                // Codes 6 and 7 bracket buffering, both for the BasePlayer state and for the
                // analytics session.
                case 6:
                    setState(State.BUFFERING);
                    analyticsPlugin.handleBufferStart();
                    break;
                case 7:
                    setState(State.PLAYING);
                    analyticsPlugin.handleBufferEnd();
                    break;
                case 2:
                    setState(State.PAUSED);
                    analyticsPlugin.handlePause();
                    break;
                case 3:
                    setState(State.PLAYING);
                    analyticsPlugin.handleResume(false);
                    break;
                // This code ends playback without signalling completion.
                case 16:
                    stop();
                    break;
                // Stops first, which releases the manager and sets STOPPED, then emits a
                // completion to subscribers.
                case 5:
                    stop();
                    completions.onNext(null);
                    break;
                default:
                    Logger.debug(logTag, "onStateChanged unhandled code " + state);
                    break;
            }
        }

        @Override
        public void onBitrateChanged(int bitrate) {
            Logger.debug(logTag, "onBitrateChanged " + bitrate);
        }

        @Override
        public void onMediaTypeChanged(final int type) {
            Logger.debug(logTag, "onMediaTypeChanged called, new type= " + type);
        }

        @Override
        public void onMarkerFound(String marker) {
            // This callback is not posted, so the position is read on the calling thread; 0 is
            // logged when no manager exists.
            int pos = imcManager == null ? 0 : imcManager.getVideoPosition();
            Logger.debug(logTag, pos + " onMarkerFound " + marker);
        }

        @Override
        public void onError(final int errorCode, final String errorMsg) {
            Logger.error(logTag, "onError status: " + errorCode + ", msg: " + errorMsg);
            postToView(() -> {
                try {
                    // Error code 115 on a device flagged by hasPlayerQuirks retries the same media
                    // through play instead of failing; any other code stops and reports a
                    // PlayerError carrying the code and message.
                    if (errorCode == 115 && PlayerServices.hasPlayerQuirks(container.getContext())) {
                        play(media);
                    } else {
                        stop();
                        errors.onNext(new PlayerError(media.id, logTag + ": onError status: " + errorCode + ", msg: " + errorMsg));
                    }
                } catch (Exception ex) {
                    Logger.error(logTag, "onError caught exception", ex);
                }
            });
        }

        @Override
        public void onUserMediaCallError(final int errorCode, final String errorMsg) {
            Logger.error(logTag, "onUserMediaCallError status: " + errorCode + ", msg: " + errorMsg);
        }

        @Override
        public void onSuccess(final String msg) {
            Logger.error(logTag, "onSuccess " + msg);
        }

        @Override
        public void onSurfaceViewCreated(final SurfaceView surfaceView) {
            Logger.debug(logTag, "start set surface view in activity");
            // The callback is attached here, before the view is added on the UI thread, so that
            // the surface lifecycle of this view reaches the manager.
            surfaceView.getHolder().addCallback(surfaceCallback);
            postToView(() -> {
                // After destroy, the surface is neither published nor added.
                if (playerLayout == null) {
                    return;
                }
                // Publishing the view lets the resize pipeline start sizing it; releasePlayer
                // later removes it with removeAllViews.
                surfaceViewSubject.set(surfaceView);
                playerLayout.addView(surfaceView);
            });
        }

        @Override
        public void onMdsToken(String mdsToken, long mdsExpirationDate) {
            Logger.debug(logTag, "onMdsToken token: " + mdsToken + ", expiration: " + mdsExpirationDate);
            // Both token outcomes continue to player creation; the posted call posts again, so
            // createPlayer runs two UI-thread hops later.
            postToView(this::onInitCompleted);
        }

        @Override
        public void onMdsTokenError(int errorCode, String errorMsg) {
            Logger.error(logTag, "onMdsTokenError status: " + errorCode + ", msg: " + errorMsg);
            postToView(this::onInitCompleted);
        }

        @Override
        public void onOutOfHomeBlockedChanged(boolean outOfHomeBlocked) {
            Logger.debug(logTag, "onOutOfHomeBlockedChanged " + outOfHomeBlocked);
        }
    };

    private final PluginCallBacks analyticsCallbacks = new PluginCallBacks() {
        @Override
        public float streamHeadPosition() {
            // Analytics reads position and duration through getProgress, so both are 0 until the
            // player is ready.
            return getProgress().position;
        }

        @Override
        public float streamLength() {
            return getProgress().duration;
        }

        @Override
        public String streamURL() {
            return media.streamUrl;
        }

        @Override
        public boolean isLive() {
            return false;
        }

        @Override
        public long bytesLoaded() {
            return 0;
        }

        @Override
        public String viewSize() {
            // These getters use imcManager directly; stop ends and drops the analytics session
            // before releasePlayer clears the manager.
            return imcManager.getVideoWidth() + "x" + imcManager.getVideoHeight();
        }

        @Override
        public String videoSize() {
            return imcManager.getVideoWidth() + "x" + imcManager.getVideoHeight();
        }

        @Override
        public float playBackRate() {
            return imcManager.getBitrate();
        }

        @Override
        public int droppedFrames() {
            return 0;
        }

        @Override
        public String serverIP() {
            return "-";
        }

        @Override
        public float getFps() {
            return 0;
        }

        @Override
        public boolean isPlaying() {
            // Buffering counts as playing for analytics.
            final State state = getState();
            return state == State.BUFFERING || state == State.PLAYING;
        }
    };

    /**
     * Inflates the player layout into parent and wires three subscriptions, which destroy tears
     * down together. The activity is kept by the start pipeline for building managers and copying
     * the license.
     */
    CytetorPlayer(Activity activity, final PlayerServices source, ViewGroup parent) {
        container = parent;
        // Passing true adds the inflated layout to parent, which is why the layout is then looked
        // up from parent by id.
        LayoutInflater.from(parent.getContext()).inflate(R.layout.cytetor_player, parent, true);
        playerLayout = (RelativeLayout)parent.findViewById(R.id.cytetorPlayer);
        playerLayout.addOnLayoutChangeListener(layoutChangeListener);

        // Scale video to fit surface size dimensions
        subscriptions.add(surfaceViewSubject.switchMap(view -> {
            // switchMap drops the previous view's size stream whenever the surface changes or is
            // cleared to null.
            if (view == null) {
                return Observable.empty();
            } else {
                // The 50 ms debounce collapses bursts of layout changes into one resize on the
                // main thread.
                return videoSizeSubject
                        .debounce(50, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                        .switchMap(containerSize -> {
                            final int maxWidth = containerSize.width;
                            final int maxHeight = containerSize.height;
                            // Without a manager, or with a zero or negative container size, the
                            // container size is passed through unchanged.
                            if (imcManager == null || maxWidth <= 0 || maxHeight <= 0) {
                                return Observable.just(containerSize);
                            }

                            int videoWidth = imcManager.getVideoWidth();
                            int videoHeight = imcManager.getVideoHeight();
                            // Fall back to 16:9 when the video size is not known.
                            if (videoWidth <= 0 || videoHeight <= 0) {
                                videoWidth = 16;
                                videoHeight = 9;
                            }
                            final float sourceRatio = (float) videoWidth / videoHeight;
                            final float viewRatio = (float) maxWidth / maxHeight;
                            int finalWidth;
                            int finalHeight;
                            // Fits the video inside the container while keeping its aspect ratio.
                            // A 1920x1080 video in a 2000x900 container has ratio 1.78 <= 2.22,
                            // which gives 1600x900. In a 1080x1920 container, 1.78 > 0.56 gives
                            // 1080x607 after truncation.
                            if (sourceRatio <= viewRatio) {
                                finalHeight = maxHeight;
                                finalWidth = (int)((float)finalHeight * sourceRatio);
                            } else {
                                finalWidth = maxWidth;
                                finalHeight = (int)((float)finalWidth / sourceRatio);
                            }

                            // Briefly shrink the view before applying the new, smaller size.
                            if (view.getLayoutParams().height > videoHeight && finalHeight < videoHeight) {
                                return Observable.just(new Size(2, 2))
                                        .concatWith(Observable.just(new Size(finalWidth, finalHeight))
                                                .delay(50, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()));
                            } else {
                                return Observable.just(new Size(finalWidth, finalHeight));
                            }
                        })
                        .distinctUntilChanged()
                        .map(size -> Pair.create(view, size));
            }
        }).subscribe((data) -> {
            final SurfaceView view = data.first;
            final int width = data.second.width;
            final int height = data.second.height;
            Logger.debug(logTag, "video view size changed, new dimensions are: " + width + "x" + height);
            // The existing layout params are changed in place and reapplied, so only width and
            // height change.
            final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            view.setLayoutParams(layoutParams);
        }));
        // Emit progress updates every second while playing
        subscriptions.add(stateChanges.switchMap(state -> state == State.PLAYING
                ? Observable.interval(100, 1000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                : Observable.empty()).subscribe(tick -> progressUpdates.onNext(null)));

        // A new start request cancels any config fetch still running for the previous one. The
        // primary API is tried first, then the fallback API on any error. If both fail, the player
        // stops and reports, and the error is swallowed so later start requests still flow.
        subscriptions.add(startRequests
                .switchMap((startPos) -> source.callApi(api -> api.getImcConfig(media))
                        .onErrorResumeNext(throwable -> source.callFallbackApi(api -> api.getImcConfig(media)))
                        .doOnError(throwable -> {
                            Logger.error(logTag, "Failed to fetch drm token", throwable);
                            stop();
                            errors.onNext(new PlayerError(media.id, logTag + ": failed to fetch drm token", throwable));
                        })
                        .onErrorResumeNext(throwable -> Observable.empty())
                        .map(resp -> Pair.create(startPos, resp)))
        .subscribe((data) -> {
            // The license asset is copied once per instance; a successful copy selects player type
            // 3, otherwise 0, for this and every later manager.
            if (!licenseChecked) {
                boolean enable = copyLicenseFile(activity);
                playerType = enable ? 3 : 0;
                Logger.debug(logTag, "using " + (enable ? "VO-HLS" : "native-HLS"));
                licenseChecked = true;
            }

            final int startAt = data.first;
            // Stored for onInitCompleted, which reads the content URL and token from it.
            config = data.second;
            imcManager = new ImcManager(activity, new IMCConf(config.serverUrl, config.customerId, config.deviceId));
            // Listener, log level and properties are all set before init is called, so the
            // listener is in place for callbacks that init triggers.
            imcManager.setListener(imcListener);
            imcManager.setLogLevel(Logger.debugEnabled ? 2 : 0);
            imcManager.setProperty("IMC_PROPERTY_PLAYER", playerType);
            imcManager.setProperty("IMC_PROPERTY_LOCATION_INFO", false);
            imcManager.setCC(false);
            if (imcManager == null) {
                Logger.error(logTag, "Failed to create AMC manager");
                stop();
                errors.onNext(new PlayerError(media.id, logTag + ": failed to create AMC manager"));
                return;
            }
            // Handed to the first state-1 callback, which seeks there when the value is positive.
            pendingSeekPosition = startAt;
            imcManager.init(false);

            // Each start opens a fresh analytics session; stop ends and drops it, so the end of a
            // session is reported at most once.
            analyticsPlugin = new AnalyticsPlugin(parent.getContext(), "http://ma406-r.analytics.edgesuite.net/config/beacon-5143.xml");
            AnalyticsPlugin.setViewerId(source.getUser().getViewerId());
            analyticsPlugin.handleSessionInit(analyticsCallbacks);
            analyticsPlugin.setData("playerId", source.getPlayerId());
            analyticsPlugin.setData("eventName", media.title);
        }));
    }

    @Override
    public void destroy() {
        Logger.debug(logTag, "onDestroy");
        // stop has to run while container is still set, because releasePlayer reads its context.
        stop();
        // Unsubscribing before the surface is cleared means the resize pipeline no longer reacts
        // to the null.
        subscriptions.unsubscribe();
        if (container != null) {
            container.removeView(playerLayout);
            container = null;
        }
        surfaceViewSubject.set(null);
        // playerLayout is nulled here, after which postToView drops any callbacks the manager
        // still posts.
        playerLayout.removeOnLayoutChangeListener(layoutChangeListener);
        playerLayout = null;
        AnalyticsPlugin.handleApplicationClose();
        super.destroy();
    }

    private boolean isReady() {
        final boolean isLive = media != null && media.isLive();
        // Live media also needs timeshift enabled to count as ready, so seek, pause and progress
        // treat a live stream without timeshift as not ready.
        return imcManager != null && ready && (!isLive || imcManager.timeshiftEnabled());
    }

    @Override
    public Progress getProgress() {
        int current = 0;
        int duration = 0;
        final boolean isLive = media != null && media.isLive();
        // Progress stays 0 of 0 while not ready. A failing manager query is logged and keeps
        // whatever was already read, for example a filled duration with position left at 0.
        if (isReady()) {
            try {
                duration = imcManager.getVideoDuration();
                current = imcManager.getVideoPosition();
            } catch (Exception ex) {
                Logger.warn(logTag, "Failed to get progress", ex);
            }
        }
        return new Progress(current, duration, isLive);
    }

    @Override
    public void seekTo(int toMs) {
        Logger.debug(logTag, "seek: " + toMs);
        if (isReady()) {
            // BUFFERING is set before the seek so later state callbacks move it on, and a progress
            // update is pushed right away.
            setState(State.BUFFERING);
            imcManager.seek(toMs);
            progressUpdates.onNext(null);
        } else {
            // When not ready, playback restarts and the target becomes the pending seek position,
            // applied on the first state-1 callback.
            startPlayback(toMs);
        }
    }

    @Override
    public void seekToLive() {
        Logger.debug(logTag, "seekToLive");
        if (isReady()) {
            setState(State.BUFFERING);
            imcManager.liveNow();
        } else {
            // When not ready, playback starts from 0, which leaves no pending seek.
            startPlayback(0);
        }
    }

    @Override
    public void stop() {
        Logger.debug(logTag, "stop");
        // The analytics session is ended and nulled before the manager is released, so a repeated
        // stop skips the end report.
        if (analyticsPlugin != null) {
            analyticsPlugin.handlePlayEnd(EndReasonCodes.Play_End_Detected.toString());
            analyticsPlugin = null;
        }
        releasePlayer();
        setState(State.STOPPED);
    }

    @Override
    public void resume() {
        Logger.debug(logTag, "sendResume");
        // Uses the plain ready flag rather than isReady, so a ready live stream without timeshift
        // resumes instead of restarting.
        if (imcManager != null && ready) {
            imcManager.resume();
        } else {
            startPlayback(0);
        }
    }

    @Override
    public void pause() {
        Logger.debug(logTag, "pause");
        if (isReady()) {
            imcManager.pause();
        } else {
            // When not ready, the player is stopped instead; an IllegalStateException from that is
            // swallowed only on devices flagged by hasPlayerQuirks.
            try {
                stop();
            } catch (IllegalStateException ex) {
                if (!PlayerServices.hasPlayerQuirks(container.getContext())) {
                    throw ex;
                }
                Logger.debug(logTag, "Ignoring illegalStateException.", ex);
            }
        }
    }

    private void releasePlayer() {
        if (imcManager != null) {
            // reset and stop are skipped only when all three hold: player type 0, a quirks device,
            // and not ready. The manager reference and ready flag are cleared either way.
            if (playerType != 0 || !PlayerServices.hasPlayerQuirks(container.getContext()) || isReady()) {
                imcManager.reset();
                imcManager.stop();
            }
            imcManager = null;
            ready = false;
            if (playerLayout != null) {
                // Removes the surface the previous manager added, so the next manager adds its
                // own.
                playerLayout.removeAllViews();
            }
        }
    }

    private void startPlayback(int startAt) {
        Logger.debug(logTag, "start: " + startAt);
        // Any existing manager is released first, so each start builds a fresh one from a newly
        // fetched config.
        releasePlayer();
        setState(State.BUFFERING);
        // Consumed by the start pipeline built in the constructor.
        startRequests.onNext(startAt);
    }

    private void postToView(final Runnable runnable) {
        // Once destroy has nulled the layout, posted work is silently dropped.
        if (playerLayout == null) {
            return;
        }
        playerLayout.post(runnable);
    }

    /**
     * Copies the voVidDec.dat asset into the app data directory and returns true only when the
     * whole copy finished; failures are logged or reported on ErrorBus and return false.
     */
    private boolean copyLicenseFile(Context context) {
        Logger.debug(logTag, "enableLicense");
        String destDir = getDataDir(context);
        boolean result = false;
        if (destDir == null) {
            Logger.error(logTag, "destDir to copy license not found.");
            return false;
        }
        // The trailing slash lets the file name be appended directly.
        if (!destDir.endsWith("/")) {
            destDir += "/";
        }
        File fDir = new File(destDir);
        if (fDir.exists() && fDir.isDirectory()) {
            final String destFile = destDir + "voVidDec.dat";
            final AssetManager am = context.getAssets();
            String[] files = null;
            try {
                // Listing the asset root gates the open: if listing fails, no open is tried and
                // the result stays false.
                files = am.list("");
            } catch (IOException e) {
                ErrorBus.errors.onNext(new ErrorEvent("Failed to get asset file list.", e));
            }
            InputStream input = null;
            if (files != null) {
                try {
                    input = am.open("voVidDec.dat");
                } catch (FileNotFoundException e) {
                    ErrorBus.errors.onNext(new ErrorEvent("File not found", e));
                } catch (IOException e) {
                    ErrorBus.errors.onNext(new ErrorEvent("Failed to copy asset file", e));
                }
                if (input != null) {
                    // Begin copying the file
                    File fAut = null;
                    FileOutputStream outputStream = null;
                    try {
                        fAut = new File(destFile);
                        // FileOutputStream truncates an existing file, so an earlier copy is
                        // overwritten.
                        fAut.createNewFile();
                        outputStream = new FileOutputStream(fAut);
                        int length;
                        byte[] buffer = new byte[32768];
                        // Copies in 32 KB chunks until read returns -1 at end of stream.
                        while ((length = input.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, length);
                        }
                        result = true;
                        Logger.debug(logTag, destFile + " copied");
                    } catch (IOException e1) {
                        ErrorBus.errors.onNext(new ErrorEvent("cannot copy file " + destFile, e1));
                        Logger.error(logTag, "deleting " + fAut.getName());
                        // A partial copy is deleted so no truncated file is left behind.
                        fAut.delete();
                    } finally {
                        // Both streams are closed in finally; a close failure is reported but does
                        // not change the result.
                        try {
                            input.close();
                            if (outputStream != null) {
                                outputStream.close();
                            }
                        } catch (Exception e) {
                            ErrorBus.errors.onNext(new ErrorEvent("cannot close stream ", e));
                        }
                    }
                } else {
                    ErrorBus.errors.onNext(new ErrorEvent("cannot find license file "));
                }
            }
        } else {
            Logger.error(logTag, destDir + " directory does not exist");
            return false;
        }
        return result;
    }


    private String getDataDir(Context context) {
        // Starts from a path built from the package name and replaces it with the PackageManager
        // value when the lookup succeeds; on failure the default is kept and the error is
        // reported.
        final String packageName = context.getPackageName();
        String dataDir = "/data/data/" + packageName;
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            dataDir = packageInfo.applicationInfo.dataDir;
        } catch (PackageManager.NameNotFoundException e) {
            ErrorBus.errors.onNext(new ErrorEvent("cannot find package name", e));
        }
        return dataDir;
    }
}
