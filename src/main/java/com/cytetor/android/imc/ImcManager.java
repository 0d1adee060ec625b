/*
 * Runs one protected-media playback session. init() builds a DrmAgent from the IMCConf and starts
 * device registration. createPlayer() then either starts a roll call or, in mode 2, goes straight
 * to a sub-manager. handleRollResponse checks media rights, parses the roll, starts beacons and
 * hands playback to a sub-manager from SubManagerFactory. Request threads report back through
 * onAmpTransactionNotification, which moves the shared ImcState forward through the synchronized
 * changeState. Before a sub-manager exists, playback controls return defaults; errors go through
 * handleError, which posts final analytics or a last beacon, starts cleanup and notifies the
 * listener.
 */
package com.cytetor.android.imc;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cytetor.AmpTransaction;
import com.cytetor.AnalyticsEvents;
import com.cytetor.AnalyticsRequest;
import com.cytetor.BeaconRequest;
import com.cytetor.CleanUpTask;
import com.cytetor.ClientType;
import com.cytetor.DeviceRegistrationRequest;
import com.cytetor.DeviceUtil;
import com.cytetor.DrmAgent;
import com.cytetor.DrmAgentConfig;
import com.cytetor.ImcCallback;
import com.cytetor.ImcState;
import com.cytetor.ImcUtil;
import com.cytetor.LocationHelper;
import com.cytetor.LocationMode;
import com.cytetor.LocationRegisterTask;
import com.cytetor.Logger;
import com.cytetor.MdsTokenRequest;
import com.cytetor.MediaRights;
import com.cytetor.MediaRightsStore;
import com.cytetor.RightsCheckType;
import com.cytetor.RollCallRequest;
import com.cytetor.RollInfo;
import com.cytetor.RollParseException;
import com.cytetor.RollResponseTask;
import com.cytetor.SeedDigest;
import com.cytetor.SeedStore;
import com.cytetor.SeedValidator;
import com.cytetor.SubManager;
import com.cytetor.SubManagerBase;
import com.cytetor.SubManagerFactory;
import com.cytetor.UserMediaRequest;
import com.cytetor.drm.common.Constants;
import com.cytetor.drm.common.DRMClockMovedBackException;
import com.cytetor.drm.common.DRMConfigFileException;
import com.cytetor.drm.common.DRMInvalidMediaRightsException;
import com.cytetor.drm.common.DRMInvalidMessageException;
import com.cytetor.drm.common.DRMMediaNotYetActiveException;
import com.cytetor.drm.common.DRMMediaRightsExpiredException;
import com.cytetor.drm.common.DRMNoRightsForCellException;
import com.cytetor.drm.common.DRMNoRightsForHDMIException;
import com.cytetor.drm.common.DRMNoRightsForJailbrokenException;
import com.cytetor.drm.common.DRMNoRightsForOutOfHomeException;
import com.cytetor.drm.common.DRMNoRightsForPhoneException;
import com.cytetor.drm.common.DRMNoRightsForSTBException;
import com.cytetor.drm.common.DRMNoRightsForTabletException;
import com.cytetor.drm.common.DRMNoRightsForWifiException;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

/**
 * Implements ImcCallback, so this object receives both the network transaction notifications and
 * the DrmAgent heartbeat, log and out-of-home callbacks.
 */
public class ImcManager implements ImcCallback {
    /**
     * Static, so it is shared by every instance; getPlayerType rewrites it from
     * ImcUtil.isPlayerSupported each time it parses a player property.
     */
    public static boolean playerEnabled;
    /**
     * Static and rebuilt by every constructor from the creating thread's id, so the most recently
     * constructed manager decides the tag for all instances.
     */
    private static String logTag;
    /**
     * Static application context, replaced by each constructor; bookmarks, the log path and
     * LocationHelper all read it.
     */
    public static Context context;
    public Activity activity;
    public ImcController controller;
    public IMCConf config;
    public Properties properties;
    /**
     * Delivery mode from createPlayer. Mode 1 gets a file-size limit and no beacon; modes 1 and 2
     * never post analytics; mode 2 skips the roll call; mode 3 must match a live roll.
     */
    private int mode;
    private String mediaUid;
    private String contentSecret;
    /**
     * Besides reaching the sub-manager, the trimmed value is passed to RollCallRequest as an
     * alternative URL.
     */
    private String contentSecretAlt;
    /**
     * Random UUID made once per manager and sent with the roll call, beacons, analytics, token and
     * user-media requests.
     */
    private String sessionId;
    /**
     * Read and written only through the synchronized getState and changeState, because request
     * threads and the caller both touch it.
     */
    private ImcState state;
    private ImcManagerListener listener;
    private int surfaceWidth;
    private int surfaceHeight;
    private String stsToken;
    /**
     * Kept from createPlayer and handed to SubManagerFactory when the sub-manager is built.
     */
    private String[] playerOptions;
    private SubManager subManager;
    private RollInfo rollInfo;
    public LocationHelper locationListener;
    private AnalyticsEvents analyticsEvents;
    private long threadId;
    public DrmAgent drmAgent;
    public static Handler mainHandler;
    /**
     * Starts empty, is replaced by a copy in setAppHttpHeaders, and is given to the sub-manager
     * only when non-empty.
     */
    private Hashtable appHttpHeaders;
    public DrmAgentConfig registrar;
    private DeviceRegistrationRequest deviceRegistration;
    private RollCallRequest rollCall;
    /**
     * Remembered so that a sub-manager created after setCC still receives the setting in
     * createSubManager.
     */
    private boolean ccEnabled;
    private MdsTokenRequest mdsTokenRequest;
    private BeaconRequest beaconRequest;
    private AnalyticsRequest analyticsRequest;
    private UserMediaRequest userMediaHandler;
    /**
     * True while a one-shot last beacon is in flight; its BEACON notification clears it again.
     */
    private boolean postingBeacon;
    /**
     * True from the start of an analytics upload until its ANALYTICS notification arrives;
     * postAnalytics skips while it is set.
     */
    private boolean analyticsPosting;
    /**
     * Set from the beacon interval found in the raw roll response; handleError uses it to decide
     * whether to post a single beacon when no analytics exist.
     */
    private boolean beaconActive;
    /**
     * Mapped by setDrmMode as 0 in home, 1 out of home, any other value undetermined; the int
     * default of 0 means in home until set.
     */
    private int homeStatus;
    private long playerCreatedTime;
    /**
     * Passed to DeviceRegistrationRequest; once true it stays true, because init(false) does not
     * clear it.
     */
    private boolean registerOnInit;

    /**
     * These tags are used to pull the beacon interval out of the raw roll response before the full
     * parse runs.
     */
    private static final String beaconStartTag = "<beacon_interval>";
    private static final String beaconEndTag = "</beacon_interval>";

    public static String getLogTag() {
        return logTag;
    }

    /**
     * Processes a roll-call result; onAmpTransactionNotification hands these same arguments to a
     * RollResponseTask on rollThread. It checks media rights, builds RollInfo with bandwidth and
     * size limits, parses it, starts beacons and finally starts a sub-manager session.
     */
    public static void handleRollResponse(ImcManager imc, int status, String reason, String requestResp) {
        Logger.verbose(logTag, "handleRollResponse is called");

        ImcState imcState = imc.getState();
        // Only REGISTERED is accepted, so a roll answer that arrives after reset, an error or a
        // second roll is dropped.
        if(imcState != ImcState.REGISTERED) {
            Logger.info(logTag, "ignore roll notification - wrong state " + imcState);
            return;
        }

        if(status != 0) {
            Logger.error(logTag, "roll call returned error " + status);
            imc.handleError(status, reason);
            return;
        }

        // Raw text scan for the beacon interval. Example:
        // "<r><beacon_interval>30000</beacon_interval>" gives beginIdx 3, token "30000",
        // beaconActive true. A tag at index 0 fails beginIdx > 0 and is skipped; a non-numeric
        // token leaves the interval at 0, so beaconActive becomes false.
        int beginIdx = requestResp.indexOf(beaconStartTag);
        int endIdx = requestResp.indexOf(beaconEndTag);
        if(endIdx > beginIdx && beginIdx > 0) {
            String token = requestResp.substring(beginIdx + beaconStartTag.length(), endIdx);
            int beaconInterval = 0;
            try {
                beaconInterval = Integer.valueOf(token);
            } catch(Exception ex) {
                Logger.error(logTag, "failed to parse beacon interval");
            }
            imc.beaconActive = (beaconInterval > 0);
            Logger.debug(logTag, "beacon interval is " + beaconInterval);
        }

        imc.rollCall = null;

        // READY must be set here, because the later state checks treat any other state as a sign
        // that reset or an error got in first.
        imc.changeState(ImcState.READY);

        String deliveryMode = null;

        try {
            deliveryMode = ImcUtil.deliveryMode(imc.mode);
            // Each DRM exception maps to its own listener error code and returns, so a failed
            // rights check never reaches analytics, beacons or the sub-manager.
            imc.drmAgent.checkMediaRights(imc.mediaUid, deliveryMode, RightsCheckType.PLAYBACK);
        } catch (DRMMediaRightsExpiredException e) {
            imc.handleError(206, "media rights expired: " + e.getMessage());
            return;
        } catch (DRMNoRightsForCellException e) {
            imc.handleError(211, "no media rights for cell: " + e.getMessage());
            return;
        } catch (DRMNoRightsForHDMIException e) {
            imc.handleError(219, "no media rights for HDMI: " + e.getMessage());
            return;
        } catch (DRMNoRightsForJailbrokenException e) {
            imc.handleError(218, "no media rights for jailbroken device: " + e.getMessage());
            return;
        } catch (DRMNoRightsForOutOfHomeException e) {
            imc.handleError(220, "no media rights for out of home: " + e.getMessage());
            return;
        } catch (DRMNoRightsForPhoneException e) {
            imc.handleError(208, "no media rights for phone : " + e.getMessage());
            return;
        } catch (DRMNoRightsForTabletException e) {
            imc.handleError(209, "no media rights for tablet: " + e.getMessage());
            return;
        } catch (DRMNoRightsForWifiException e) {
            imc.handleError(210, "no media rights for wifi: " + e.getMessage());
            return;
        } catch (DRMMediaNotYetActiveException e) {
            imc.handleError(216, "not yet allowed to start playing this media: " + e.getMessage());
            return;
        } catch (DRMInvalidMessageException e) {
            imc.handleError(215, "checkMediaRights failed: " + e.getMessage());
            return;
        } catch (DRMInvalidMediaRightsException e) {
            imc.handleError(202, "media rights is invalid: " + e.getMessage());
            return;
        } catch (DRMConfigFileException e) {
            imc.handleError(203, "checkMediaRights failed: " + e.getMessage());
            return;
        } catch (DRMClockMovedBackException e) {
            imc.handleError(207, "checkMediaRights failed: " + e.getMessage());
            return;
        } catch (DRMNoRightsForSTBException e) {
            imc.handleError(217, "checkMediaRights failed: " + e.getMessage());
            return;
        }

        // Now mediaRights has been created, we are ready to init analytics
        imc.initAnalytics();
        // The created event is stamped with the time recorded in createPlayer, not with the time
        // the roll was answered.
        if(imc.analyticsEvents != null) {
            imc.analyticsEvents.addEvent("created", "0", imc.playerCreatedTime, null, null);
        }

        int minBandwidth = -1;
        int maxBandwidth = -1;

        // A positive configured bandwidth wins; otherwise the rights store value for the media id
        // is used, and -1 when there is no store. Example: config max 0 with a store present gives
        // the store's maximum; config max 5000 gives 5000 whatever the store holds.
        if(imc.config.getMaxBandwidth() <= 0) {
            if(imc.drmAgent.rightsStore == null) {
                maxBandwidth = -1;
            } else {
                maxBandwidth = imc.drmAgent.rightsStore.getMaxBandwidth(imc.drmAgent.mediaId);
            }
        } else {
            maxBandwidth = imc.config.getMaxBandwidth();
        }

        if(imc.config.getMinBandwidth() <= 0) {
            if(imc.drmAgent.rightsStore == null) {
                minBandwidth = -1;
            } else {
                minBandwidth = imc.drmAgent.rightsStore.getMinBandwidth(imc.drmAgent.mediaId);
            }
        } else {
            minBandwidth = imc.config.getMinBandwidth();
        }

        long maxFileSize = -1;
        // A file-size limit applies only in mode 1. Config 0 means no limit (-1), a negative
        // config means taking maxFileSize from the rights entry (still -1 if the entry is absent),
        // and a positive config is used as is.
        if(imc.mode == 1) {
            if(imc.config.getMaxFilesize() == 0) {
                maxFileSize = -1;
            } else if(imc.config.getMaxFilesize() < 0) {
                if(imc.drmAgent.rightsStore != null) {
                    MediaRightsStore store = imc.drmAgent.rightsStore;
                    MediaRights rights = (MediaRights) store.rightsMap.get(imc.drmAgent.mediaId);
                    if(rights != null) {
                        maxFileSize = rights.maxFileSize;
                    }
                }
            } else {
                maxFileSize = imc.config.getMaxFilesize();
            }

            imc.rollInfo = new RollInfo(imc.mediaUid, imc.mode, requestResp, minBandwidth, maxBandwidth, false);
            imc.rollInfo.setMaxFileSize(maxFileSize);
        } else {
            imc.rollInfo = new RollInfo(imc.mediaUid, imc.mode, requestResp, minBandwidth, maxBandwidth, false);
        }
        // The configured CDN URL is set on the RollInfo after construction, replacing whatever it
        // held.
        imc.rollInfo.cdnInfo.url = imc.config.getCdnUrl();
        imc.rollInfo.hasMediaRights = imc.drmAgent.getMediaRights(imc.mediaUid, deliveryMode) != null;

        // subscriber check is required by the media rights or by its "_PBR" variant; without rights always check
        boolean checkSubscriber;
        // Worked case: the entry for id "X" has subscriberCheck 0, but "X_PBR" exists with
        // subscriberCheck 1, so the check is on. A store without an entry for "X" turns the check
        // off.
        if(imc.drmAgent.rightsStore != null) {
            MediaRightsStore store = imc.drmAgent.rightsStore;
            String rightsId = imc.drmAgent.mediaId;
            if(store.rightsMap != null && store.rightsMap.containsKey(rightsId)) {
                if(((MediaRights) store.rightsMap.get(rightsId)).subscriberCheck == 1) {
                    checkSubscriber = true;
                } else {
                    String pbrId = rightsId + "_PBR";
                    checkSubscriber = store.rightsMap != null && store.rightsMap.containsKey(pbrId)
                            && ((MediaRights) store.rightsMap.get(pbrId)).subscriberCheck == 1;
                }
            } else {
                checkSubscriber = false;
            }
        } else {
            checkSubscriber = true;
        }
        imc.rollInfo.checkSubscriber = checkSubscriber;
        Logger.debug(logTag,"check subscriber is " + imc.rollInfo.checkSubscriber);

        // Re-checked because the rights work above can race with reset or an error; parsing is
        // skipped once the state has moved on.
        if(imc.getState() != ImcState.READY) {
            Logger.info(logTag, "wrong state, not parsing the roll " + imc.getState());
            return;
        }

        // RollParseException carries its own code and reason; any other failure is reported as
        // code 100 with its stack trace logged.
        try {
            imc.rollInfo.parse();
        } catch(RollParseException ex) {
            Logger.error(logTag, "parsing roll response failed " + ex.reason);
            imc.handleError(ex.code, ex.reason);
            return;
        } catch(Exception ex) {
            Logger.error(logTag, "parsing roll response failed " + ImcUtil.getStackTrace(ex));
            imc.handleError(100, "parsing roll response failed " + ex.toString());
            return;
        }
        // Mode 3 requires a live roll and every other mode requires a non-live one, so equal
        // booleans mean a mismatch. Example: mode 0 with a live roll gives true == true and an
        // error; mode 3 with a live roll gives false == true and passes.
        if((imc.mode != 3) == imc.rollInfo.isLive()) {
            Logger.error(logTag, "requested incorrect mode " + imc.mode);
            imc.handleError(100, "requested incorrect mode " + imc.mode);
            return;
        }

        // Mode 1 never starts periodic beacons. Positive intervals below 10000 are raised to
        // 10000; for example 3000 becomes 10000, while 0 or negative starts no beacon.
        if(imc.mode != 1) {
            int beaconInterval = imc.rollInfo.getBeaconInterval();
            if(beaconInterval > 0 && beaconInterval < 10000) {
                beaconInterval = 10000;
            }
            Logger.debug(logTag,  "beacon interval " + beaconInterval);

            if(beaconInterval > 0) {
                imc.beaconRequest = new BeaconRequest(imc.config, imc.drmAgent, 1, imc.mediaUid, imc.mode, imc.sessionId, beaconInterval);
                imc.beaconRequest.setListener(imc);
                imc.beaconRequest.start();
            }
        }

        if(imc.analyticsEvents != null) {
            // The major version is the text before the first dot; for example "4.2" gives 4, so
            // mdsV4 is true. A version without a dot makes substring fail.
            String mdsVersionStr = imc.rollInfo.mdsVersion;
            mdsVersionStr = mdsVersionStr.substring(0, mdsVersionStr.indexOf("."));
            int mdsVersion = Integer.valueOf(mdsVersionStr);

            imc.analyticsEvents.mdsV4 = (mdsVersion >= 4);
        }

        String sesShiftShared = imc.properties.getProperty("IMC_PROPERTY_SESSION_SHIFT_SHARED");
        // Only the exact string "true" enables the shared session shift, matching what
        // setProperty(name, true) stores.
        boolean useSharedSessionId = ((sesShiftShared != null) && "true".equals(sesShiftShared));

        if(imc.getState() != ImcState.READY) {
            Logger.info(logTag, "wrong state, not create submanager" + imc.getState());
            return;
        }
        // createSubManager leaves subManager null when the player type is 5 and has already called
        // onError; this adds a second error through handleError.
        imc.createSubManager();
        if(imc.subManager == null) {
            Logger.error(logTag, "failed to create sub manager");
            imc.handleError(100, "failed to create sub manager");
            return;
        }
        imc.subManager.setSessionId(imc.sessionId);
        // Mode 2 sessions are not given the analytics event collector.
        if(imc.analyticsEvents != null && imc.mode != 2) {
            imc.subManager.setAnalyticsEvents(imc.analyticsEvents);
        }

        if(useSharedSessionId) {
            imc.subManager.sharedSessionShift = true;
        }

        if(imc.beaconRequest != null) {
            imc.subManager.setBeaconRequest(imc.beaconRequest);
        }

        if((imc.appHttpHeaders != null) && (imc.appHttpHeaders.size() > 0)) {
            imc.subManager.setAppHttpHeaders(imc.appHttpHeaders);
        }
        imc.subManager.setListener(imc.listener);

        // startSession runs last, so the session id, analytics, beacon, headers and listener are
        // all in place before playback starts.
        imc.subManager.startSession();
    }

    /**
     * Static accessors that give code outside the instance access to private fields; each clear
     * method sets its field to null and returns that null.
     */
    public static DeviceRegistrationRequest getDeviceRegistration(ImcManager arg) {
        return arg.deviceRegistration;
    }

    public static DeviceRegistrationRequest clearDeviceRegistration(ImcManager arg, DeviceRegistrationRequest arg2) {
        arg.deviceRegistration = null;
        return arg.deviceRegistration;
    }

    public static Hashtable clearAppHttpHeaders(ImcManager arg, Hashtable arg2) {
        arg.appHttpHeaders = null;
        return arg.appHttpHeaders;
    }

    public static SubManagerBase clearSubManager(ImcManager arg, SubManagerBase subMgr) {
        arg.subManager = null;
        return null;
    }

    public static MdsTokenRequest clearMdsTokenRequest(ImcManager arg, MdsTokenRequest arg2) {
        arg.mdsTokenRequest = null;
        return arg.mdsTokenRequest;
    }

    public static RollCallRequest clearRollCall(ImcManager arg, RollCallRequest arg2) {
        arg.rollCall = null;
        return arg.rollCall;
    }

    public static AnalyticsRequest clearAnalyticsRequest(ImcManager arg, AnalyticsRequest arg2) {
        arg.analyticsRequest = null;
        return arg.analyticsRequest;
    }

    public static BeaconRequest clearBeaconRequest(ImcManager arg, BeaconRequest arg2) {
        arg.beaconRequest = null;
        return arg.beaconRequest;
    }

    public static Thread clearRollThread(ImcManager arg, Thread arg2) {
        arg.rollThread = null;
        return arg.rollThread;
    }

    public static RollCallRequest getRollCall(ImcManager arg) {
        return arg.rollCall;
    }

    public static MdsTokenRequest getMdsTokenRequest(ImcManager arg) {
        return arg.mdsTokenRequest;
    }

    public static Thread getRollThread(ImcManager arg) {
        return arg.rollThread;
    }

    public static SubManager getSubManager(ImcManager arg) {
        return arg.subManager;
    }

    /**
     * Cancels the current user-media request and blocks until its thread ends; see
     * stopUserMediaHandler.
     */
    public static void stopUserMediaHandlerOf(ImcManager arg) {
        arg.stopUserMediaHandler();
    }

    public static Hashtable getHeaderTable(ImcManager arg) {
        return arg.appHttpHeaders;
    }

    public static boolean isBeaconPostingOf(ImcManager arg) {
        return arg.isPostingBeacon();
    }

    public static boolean isAnalyticsPostingOf(ImcManager arg) {
        return arg.isAnalyticsPosting();
    }

    public static AnalyticsRequest getAnalyticsRequest(ImcManager arg) {
        return arg.analyticsRequest;
    }

    public static BeaconRequest getBeaconRequest(ImcManager arg) {
        return arg.beaconRequest;
    }

    public static ImcManagerListener getListener(ImcManager arg) {
        return arg.listener;
    }

    /**
     * Chooses the log directory before anything else logs. If the external storage root exists, it
     * uses a log folder named after the package, with a process suffix when ImcUtil asks for one;
     * otherwise it uses the app's private files directory. It then sets the defaults: UNKNOWN
     * state, empty headers, a fresh session id and analytics enabled.
     */
    public ImcManager(Context context, IMCConf config) {
        ImcManager.context = context;

        String filePath;
        if(new File("/mnt/sdcard/").exists()) {
            String prefix = "/sdcard/cytetor/log/";
            if(ImcUtil.useProcessSuffix()) {
                filePath = prefix + context.getPackageName() + "_" + ImcUtil.processSuffix();
            } else {
                filePath = prefix + context.getPackageName();
            }
        } else {
            filePath = context.getFileStreamPath("").getAbsolutePath();
        }
        Log.e(logTag, "logPath:" + filePath);
        Logger.init();
        Logger.setLogPath(filePath);

        // The tag embeds the constructing thread's id, so logs from several managers can be told
        // apart.
        threadId = Thread.currentThread().getId();
        logTag = "ImcManager" + "-" + "Thread:" + threadId;
        this.config = config;
        this.state = ImcState.UNKNOWN;
        this.appHttpHeaders = new Hashtable();
        this.properties = new Properties();
        this.sessionId = UUID.randomUUID().toString();
        // Analytics is on by default; a caller turns it off with setProperty before the roll is
        // answered, since initAnalytics reads it then.
        this.properties.setProperty("IMC_PROPERTY_ANALYTICS", "true");
        // Static main-looper handler, replaced by each instance; initAnalytics posts location
        // registration to it.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Keeps the Activity for setOrientation, but stores the application context as the shared
     * context.
     */
    public ImcManager(Activity activity, IMCConf config) {
        this(activity.getApplicationContext(), config);
        this.activity = activity;
    }

    public static String getIMCVersion() {
        return "2.12.0.45682";
    }

    /**
     * Thread running the current roll response; a new roll notification joins it before starting
     * another, so only one handleRollResponse runs at a time.
     */
    private Thread rollThread = null;

    /**
     * Idempotent: CLEANING is set before the CleanUpTask thread starts, so a second call, or a
     * call in DONE, returns at once. The teardown runs off the calling thread.
     */
    private void cleanUp() {
        ImcState state = getState();
        Logger.verbose(logTag, "cleanUp called in state " + state);

        if (state == ImcState.CLEANING || state == ImcState.DONE) {
            Logger.info(logTag, "ignore cleaning up called in cleaning or done state");
            return;
        }
        changeState(ImcState.CLEANING);
        new Thread(new CleanUpTask(this)).start();
    }

    /**
     * Cancel first, then join, so the caller waits until the request thread has ended; an
     * interrupted join still clears the field.
     */
    private void stopUserMediaHandler() {
        if (userMediaHandler != null) {
            userMediaHandler.cancel();

            try {
                userMediaHandler.join();
            } catch (InterruptedException ex) {
                Logger.info(logTag, "userMediaHandler join is interrupted");
            }

            userMediaHandler = null;
        }
    }

    /**
     * stopRequested plus interrupt wakes a beacon thread that is waiting between posts; join makes
     * sure no periodic beacon is posted after this returns.
     */
    private void stopBeacon() {
        if (beaconRequest != null) {
            beaconRequest.stopRequested = true;
            beaconRequest.interrupt();
            try {
                beaconRequest.join();
            } catch (InterruptedException ex) {
                Logger.debug(logTag, "waiting for beacon is interrupted");
            }
            beaconRequest = null;
        }
    }

    /**
     * Sends one final beacon with interval 0 and the last-beacon flag. The guard stops a second
     * last beacon while one is in flight, and any periodic beacon is stopped and joined first so
     * the two never overlap.
     */
    private void postLastBeacon() {
        if (isPostingBeacon()) {
            Logger.debug(logTag, "ignore request - already post last beacon");
            return;
        }

        if (beaconRequest != null) {
            beaconRequest.stopRequested = true;
            beaconRequest.interrupt();
            try {
                beaconRequest.join();
            } catch (InterruptedException ex) {
                Logger.debug(logTag, "interrupted - waiting for beacon posting");
            }
        }
        setPostingBeacon(true);
        beaconRequest = new BeaconRequest(config, drmAgent, 1, mediaUid, mode, sessionId, 0);
        beaconRequest.setLastBeacon(Boolean.valueOf(true));
        beaconRequest.setListener(ImcManager.this);
        beaconRequest.start();
    }

    /**
     * Needs analyticsEvents to be non-null. It records error_occurred with the reason as text,
     * then stopped, both at the current time, and uploads the report.
     */
    private void reportErrorAnalytics(int reason) {
        analyticsEvents.addEvent("error_occurred", "0", System.currentTimeMillis(), Integer.toString(reason), null);
        analyticsEvents.addEvent("stopped", "0", System.currentTimeMillis(), null, null);
        postAnalytics();
    }

    /**
     * These flags are synchronized because request threads clear them through
     * onAmpTransactionNotification while caller threads set and test them.
     */
    private synchronized void setPostingBeacon(boolean val) {
        postingBeacon = val;
    }

    private synchronized boolean isPostingBeacon() {
        Logger.debug(logTag, "isPostBeacon " + postingBeacon);
        return postingBeacon;
    }

    private synchronized void setAnalyticsPosting(boolean val) {
        analyticsPosting = val;
    }

    private synchronized boolean isAnalyticsPosting() {
        return analyticsPosting;
    }

    /**
     * Does nothing before init creates drmAgent; init calls it again, so a home status set earlier
     * still reaches the agent.
     */
    private void setDrmMode(int homeStatus) {
        if (drmAgent == null) {
            return;
        }
        switch (homeStatus)
        {
            case 0: drmAgent.locationMode = LocationMode.IN_HOME; break;
            case 1: drmAgent.locationMode = LocationMode.OUT_OF_HOME; break;
            default: drmAgent.locationMode = LocationMode.UNDETERMINED; break;
        }
    }

    /**
     * Returns 0 when the state changed, 1 when the move is refused and 2 when it is already in
     * that state. DONE is final, CLEANING may only go to DONE, and STOPPED only to CLEANING.
     * Example: from STOPPED, a request for READY returns 1 and the state stays STOPPED.
     */
    public final synchronized int changeState(ImcState newState) {
        int ret = -1;

        if (state == ImcState.DONE || (state == ImcState.CLEANING && newState != ImcState.DONE) || (state == ImcState.STOPPED && newState != ImcState.CLEANING)) {
            ret = 1;
            Logger.debug(logTag, "ignore change to state "+ newState + " request from state " + state);
        } else
        if (state == newState) {
            ret = 2;
            Logger.debug(logTag, "ignore change to state "+ newState + ". already in that state");
        } else {
            state = newState;
            ret = 0;
            Logger.info(logTag, "IMC state changes to "+ state);
        }

        return ret;
    }

    public final synchronized ImcState getState() {
        return state;
    }

    public void addToFavorite(String mediaUid, String queue) {
        Logger.debug(logTag, "addToFavorite called with mediaUID " + mediaUid + " queue " + queue);
        startFavoriteOperation(mediaUid, queue, AmpTransaction.ADD_TO_FAVORITE);
    }

    public void cancel() {
        if(subManager != null) {
            subManager.cancel();
        }
    }

    /**
     * Checks run in a fixed order: a listener is required (without one nothing is reported), HLS
     * player type 0 needs ICS or later, the state must be UNKNOWN, and the config must verify.
     * Only then does it move to REGISTERING, build the DRM agent, seed it and start registration.
     */
    public void init() {
        Logger.verbose(logTag, "init() is called");

        int pid = android.os.Process.myPid();
        Logger.verbose(logTag, "pid = " + pid);
        Logger.info(logTag, "IMC_VERSION : 2.12.0.45682");
        Logger.verbose(logTag, "Package Name: " + context.getPackageName());

        if(listener == null) {
            Logger.error(logTag, "ImcManagerStateListener is not registered");
            return;
        }

        if (getPlayerType() == 0 && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            listener.onError(133, "HLS is not supported on pre ICS devices");
            return;
        }

        ImcState state = getState();
        if (state != ImcState.UNKNOWN) {
            Logger.error(logTag, "init called in wrong state " + state);
            listener.onError(100, "init called in wrong state " + state);
            return;
        }

        int ret = config.verify();
        if (ret != 0) {
            Logger.error(logTag, "ImcConf is invalid " + ret);
            // After a failed verify, properties is null, so later lookups fall back to defaults;
            // getPlayerType then returns 3 and initAnalytics turns analytics off.
            this.properties = null;
            listener.onError(ret, "invalid configuration parameters");
            return;
        }
        changeState(ImcState.REGISTERING);

        registrar = new DrmAgentConfig(context, this, config.getRegUrl(), config.getOwnerId(), config.getUserToken());

        registrar.platform = ClientType.PLAYER;
        registrar.primary = config.getPrimary();

        String locationProperty = properties == null ? null : properties.getProperty("IMC_PROPERTY_LOCATION_INFO");
        // Location reporting to the DRM agent is enabled only when the property is exactly "true".
        if(locationProperty != null && "true".equals(locationProperty)) {
            registrar.locationEnabled = true;
        }
        drmAgent = new DrmAgent(registrar, true);
        String encSeed = config.getEncSeed();
        // A non-blank encrypted seed takes priority. If SeedValidator rejects it, the error goes
        // through this object's DRMAgentLogError and the agent stays unseeded; otherwise the seed
        // is stored, any derived key is cleared and the agent is marked seeded.
        if (encSeed != null && encSeed.trim().length() > 0)
        {
            if (SeedValidator.check(encSeed) < 0) {
                ((ImcCallback) drmAgent.config.callback).DRMAgentLogError(Constants.INVALID_ENC_SEED);
            } else {
                SeedStore seedStore = drmAgent.seedStore;
                seedStore.encSeed = encSeed;
                seedStore.derivedKey = null;
                drmAgent.seeded = true;
            }
            Logger.info(logTag, "DRMAgent.setEncSeed is called!");
        }
        else if (config.getSeed() == 0)
        {
            drmAgent.seedStore.useDefaultSeed();
            drmAgent.seeded = true;
        }
        else
        {
            // Any other numeric seed is hashed from its decimal text, encoded, prefixed with "1_"
            // and installed as key bytes with the store's own algorithm, mode and padding.
            long seed = config.getSeed();
            SeedStore seedStore = drmAgent.seedStore;
            SeedDigest seedDigest = seedStore.digest;
            byte[] seedBytes = String.valueOf(seed).getBytes();
            String key;
            if (seedBytes != null && seedBytes.length != 0) {
                key = "1_" + AnalyticsEvents.encode(seedDigest.hash(seedBytes));
            } else {
                key = "";
            }
            seedStore.setKey(key.getBytes(), seedStore.keyAlgorithm, seedStore.keyMode, seedStore.keyPadding);
            drmAgent.seeded = true;
            Logger.info(logTag, "DRMAgent.setSeed is called!");
        }

        // Applies a home status set before init, since setHomeStatus could not reach a DrmAgent
        // that did not exist yet.
        setDrmMode(homeStatus);

        // The registration result comes back as a DEVICE_REGISTRATION notification, which moves
        // the state to REGISTERED.
        deviceRegistration = new DeviceRegistrationRequest(config, drmAgent, 0, registerOnInit);
        deviceRegistration.setListener(ImcManager.this);
        deviceRegistration.start();
    }

    /**
     * Passing false keeps an earlier true, because the flag is only ever set here.
     */
    public void init(boolean registerOnInit) {
        if(registerOnInit) {
            this.registerOnInit = true;
        }

        init();
    }

    /**
     * The controller is built and returned even when createPlayer rejected the call; such failures
     * reach the app only through the listener.
     */
    public ImcController createIMCPlayer(SurfaceView surfaceview, int mode, String mediaUID, String contentSecret, String contentSecretAlt, String[] playerOptions) {
        createPlayer(mode, mediaUID, contentSecret, contentSecretAlt, playerOptions);
        this.controller = new ImcController(this);

        return controller;
    }

    public void liveNow() {
        Logger.verbose(logTag, "liveNow is called");
        if(subManager != null) {
            subManager.liveNow();
        }
    }

    public void nextProgram() {
        Logger.verbose(logTag, "nextProgram is called");
        if (subManager != null)
            subManager.nextProgram();
    }

    @Override
    public void onAmpTransactionNotification(AmpTransaction transType, final int responseCode, final String reason, final String requestResp, Object requestTag) {
        ImcState imcState = getState();
        switch(transType) {
        case DEVICE_REGISTRATION:
            // Only accepted while REGISTERING; a late registration reply after reset is ignored.
            if(imcState != ImcState.REGISTERING) {
                Logger.info(logTag, "ignore devReg notification - wrong state " + state);
                break;
            }

            deviceRegistration = null;

            // Code 0 and code 120 both count as registered but trigger different callbacks; any
            // other code leaves the state at REGISTERING and reports the error.
            if(responseCode == 0) {
                changeState(ImcState.REGISTERED);
                listener.onInitCompleted();
            } else if(responseCode == 120) {
                changeState(ImcState.REGISTERED);
                listener.onDeviceRegistered();
            } else {
                Logger.error(logTag, "deviceReg returned error " + responseCode);
                listener.onError(responseCode, reason);
            }
            break;
        case ROLL_CALL:
            if(imcState == ImcState.CLEANING || imcState == ImcState.DONE || imcState == ImcState.STOPPED) {
                Logger.debug(logTag, "ignore roll onAmpTransactionNotification - in stopped, cleaning or done state");
                return;
            }

            // The previous roll thread is joined first, so two roll responses are never processed
            // at once; the new thread keeps the heavy work off the notifying thread.
            if(rollThread != null) {
                try {
                    rollThread.join();
                } catch(InterruptedException ex) {
                    Logger.info(logTag, "rollThread join is interrupted");
                }
                rollThread = null;
            }
            rollThread = new Thread(new RollResponseTask(ImcManager.this, responseCode, reason, requestResp));
            rollThread.start();
            break;
        case MDS_TOKEN:
            if(imcState == ImcState.CLEANING || imcState == ImcState.DONE || imcState == ImcState.STOPPED) {
                Logger.debug(logTag, "ignore mds onAmpTransactionNotification - in stopped, cleaning or done state");
                return;
            }

            mdsTokenRequest = null;

            if(responseCode == 0) {
                long expirationInMilliSeconds = -1;
                // The request tag carries the token expiry as text; if it is absent or not a
                // number, -1 is passed on.
                if(requestTag != null) {
                    try {
                        expirationInMilliSeconds = Long.valueOf(requestTag.toString());
                    }catch (NumberFormatException e) {
                        Logger.error(logTag, "Expiration error: " + e.getMessage());
                    }
                }

                listener.onMdsToken(requestResp, expirationInMilliSeconds);
            } else {
                listener.onMdsTokenError(responseCode, reason);
            }
            break;
        case ADD_TO_FAVORITE:
        case REMOVE_FROM_FAVORITE:
        case PURCHASE_MEDIA:
        case RECORD_PVR:
        case ERASE_PVR:
            if(imcState == ImcState.CLEANING || imcState == ImcState.DONE || imcState == ImcState.STOPPED) {
                Logger.debug(logTag, "ignore user data onAmpTransactionNotification - in stopped, cleaning or done state");
                return;
            }

            // The request has finished, so the field is cleared and stopUserMediaHandler will not
            // join a thread that is already done.
            userMediaHandler = null;

            if(responseCode == 0) {
                listener.onSuccess(requestResp);
            } else {
                listener.onUserMediaCallError(responseCode, reason);
            }
            break;
        case BEACON:
            Logger.debug(logTag, "Sent beacon " + responseCode);
            // A reply to the last beacon only clears the posting flag. A failed periodic beacon
            // becomes a session error unless the session is already stopping; success needs no
            // action.
            if (isPostingBeacon()) {
                setPostingBeacon(false);
                return;
            }
            if (responseCode != 0) {
                if(imcState == ImcState.CLEANING || imcState == ImcState.DONE || imcState == ImcState.STOPPED) {
                    Logger.debug(logTag, "ignore beacon onAmpTransactionNotification - in stopped, cleaning or done state");
                    return;
                }
                handleError(responseCode, reason);
                return;
            }
            break;
        case ANALYTICS:
            // Clears the posting flag so the next postAnalytics call can upload.
            setAnalyticsPosting(false);
            break;
        default: break;
        }
    }

    public void play() {
        if (this.subManager != null)
            this.subManager.play();
    }

    /**
     * Rejects a blank offer id with code 125 and checks the state, then cancels any running
     * user-media request so only one runs at a time. The reply arrives as a PURCHASE_MEDIA
     * notification.
     */
    public void purchaseMedia(final String offerUID) {
        Logger.debug(logTag, "purchaseMedia called with offerUID " + offerUID);

        if(offerUID == null || offerUID.trim().length() == 0) {
            Logger.error(logTag, "offerUID cannot be null or empty");

            if(listener != null) {
                listener.onError(125, "offerUID cannot be null or empty");
            }

            return;
        }

        if(!canStartUserMedia()) {
            return;
        }

        stopUserMediaHandler();

        userMediaHandler = new UserMediaRequest(config, drmAgent, 0);
        userMediaHandler.transaction = AmpTransaction.PURCHASE_MEDIA;

        userMediaHandler.sessionId = sessionId;
        userMediaHandler.offerUid = offerUID;

        userMediaHandler.setListener(this);
        userMediaHandler.start();
    }

    /**
     * Same validation and single-request rule as purchaseMedia, carried out by
     * startUserMediaOperation.
     */
    public void recordPVR(final String mediaUID) {
        Logger.debug(logTag, "recordPVR called with mediaUID " + mediaUID);
        startUserMediaOperation(mediaUID, AmpTransaction.RECORD_PVR);
    }

    public void erasePVR(final String mediaUID) {
        Logger.debug(logTag, "erasePVR called with mediaUID " + mediaUID);
        startUserMediaOperation(mediaUID, AmpTransaction.ERASE_PVR);
    }

    public void removeFromFavorite(final String mediaUID, final String queue) {
        Logger.debug(logTag, "removeFromFavorite called with mediaUID " + mediaUID + " queue " + queue);
        startFavoriteOperation(mediaUID, queue, AmpTransaction.REMOVE_FROM_FAVORITE);
    }

    /**
     * Accepted only in REGISTERED, PAUSED or PAUSED_PVR, and the media uid must not be blank. Mode
     * 2 starts a session at once; every other mode sends a roll call whose reply continues in
     * handleRollResponse.
     */
    public void createPlayer(int mode, String mediaUid, String contentSecret, String contentSecretAlt, String[] playerOptions) {
        Logger.verbose(logTag, "createPlayer is called");
        ImcState state = getState();
        if (state != ImcState.REGISTERED && state != ImcState.PAUSED && state != ImcState.PAUSED_PVR) {
            handleError(100, "createPlayer called in wrong state " + state);
            return;
        }

        if(mediaUid == null || mediaUid.trim().length() == 0) {
            Logger.error(logTag, "media uid is null or empty");
            handleError(110, "media uid is null or empty");
            return;
        }
        // The creation time is kept for the analytics created event that handleRollResponse adds
        // later.
        this.playerCreatedTime = System.currentTimeMillis();
        this.mode = mode;
        this.mediaUid = mediaUid;
        this.contentSecret = contentSecret;
        this.contentSecretAlt = contentSecretAlt;
        this.playerOptions = playerOptions;

        if (subManager != null) {
            Logger.error(logTag, "sub manager was created already, ignore this call");
            return;
        }
        // Mode 2 needs no roll: RollInfo is built with no response and zero bandwidth, and the
        // session starts without beacons, analytics or a state change.
        if(mode == 2) {
            rollInfo = new RollInfo(mediaUid, 2, null, 0, 0, false);

            createSubManager();
            if(subManager == null) {
                Logger.error(logTag, "failed to create sub manager");
                handleError(100, "failed to create sub manager");
                return;
            }

            subManager.setListener(listener);

            subManager.startSession();

            return;
        }

        Logger.info(logTag, "handleRollRequest is called");
        // The trimmed alternative secret is passed to the roll call as its alternative URL; null
        // stays null.
        String mdsUrlAlt = (contentSecretAlt != null) ? contentSecretAlt.trim() : null;

        rollCall = new RollCallRequest(config, drmAgent, mdsUrlAlt, 0, mediaUid, mode, sessionId);

        rollCall.setListener(ImcManager.this);
        rollCall.start();

        config.logImcConf();

        Logger.verbose(logTag, "Addional ImcConf parameters\n" +
                "bookmark: "             + properties.getProperty("IMC_PROPERTY_BOOKMARK") + "\n" +
                "SharedSessionShift: "   + properties.getProperty("IMC_PROPERTY_SESSION_SHIFT_SHARED") + "\n" +
                "Analytics: "            + properties.getProperty("IMC_PROPERTY_ANALYTICS") + "\n" +
                "Location: "             + properties.getProperty("IMC_PROPERTY_LOCATION_INFO") + "\n" +
                "SessionShift: "         + properties.getProperty("IMC_PROPERTY_SESSION_SHIFT") + "\n" +
                "hwAcceleration:"        + properties.getProperty("IMC_PROPERTY_HW_ACCELERATION"));

        Logger.info(logTag, "mediaUid " + mediaUid);
    }

    /**
     * Allowed once registration has finished and before the session stops or cleans up; the token
     * arrives later as an MDS_TOKEN notification.
     */
    public void getMdsToken() {
        ImcState imcState = getState();
        if(imcState != ImcState.UNKNOWN && imcState != ImcState.REGISTERING && imcState != ImcState.CLEANING && imcState != ImcState.DONE && imcState != ImcState.STOPPED) {
            mdsTokenRequest = new MdsTokenRequest(config, drmAgent, 0,sessionId);
            mdsTokenRequest.setListener(this);
            mdsTokenRequest.start();
        } else {
            listener.onMdsTokenError(139, "getMdsToken called in wrong state");
        }
    }

    @Override
    public void pause() {
        if (subManager != null)
            subManager.pause();
    }

    public void prevProgram() {
        Logger.verbose(logTag, "preProgram is called");
        if (subManager != null)
            subManager.prevProgram();
    }

    /**
     * Player type 5 is rejected; getPlayerType returns it when the player property is not a
     * number. Otherwise the factory builds the sub-manager for the mode and type, and the
     * remembered caption setting is applied.
     */
    private void createSubManager() {
        Logger.verbose(logTag, "createSubManager is called");

        int playerType = getPlayerType();
        if(playerType == 5) {
            String errMsg = "Invalid player type: " + playerType;

            Logger.error(logTag, errMsg);
            listener.onError(100, errMsg);
            return;
        }

        subManager = SubManagerFactory.create(ImcManager.this, mode, playerType, rollInfo, contentSecret, contentSecretAlt, playerOptions);
        subManager.setPlayerType(playerType);
        Logger.debug(logTag, "set submgr cc enabled " + ccEnabled);
        subManager.setCC(ccEnabled);
    }

    /**
     * Rejects a blank media uid with onError 125, checks the state, and allows one user-media
     * request at a time by stopping the previous one first.
     */
    private void startUserMediaOperation(String mediaUid, AmpTransaction operation) {
        if(mediaUid == null || mediaUid.trim().length() == 0) {
            Logger.error(logTag, "mediaUID cannot be null or empty");

            if(listener != null) {
                listener.onError(125, "mediaUID cannot be null or empty");
            }

            return;
        }

        if(!canStartUserMedia()) {
            return;
        }

        stopUserMediaHandler();

        userMediaHandler = new UserMediaRequest(config, drmAgent, 0);
        userMediaHandler.transaction = operation;
        userMediaHandler.sessionId = sessionId;
        userMediaHandler.mediaUid = mediaUid;
        userMediaHandler.setListener(this);
        userMediaHandler.start();
    }

    /**
     * Unlike startUserMediaOperation, validation failures here go to onUserMediaCallError; both
     * the media uid and the favorite queue must be non-blank.
     */
    private void startFavoriteOperation(String mediaUid, String queue, AmpTransaction operation) {
        if(mediaUid == null || mediaUid.trim().length() == 0) {
            Logger.error(logTag, "mediaUID cannot be null or empty");

            if(listener != null) {
                listener.onUserMediaCallError(125, "mediaUID cannot be null or empty");
            }

            return;
        } else
        if(queue == null || queue.trim().length() == 0) {
            Logger.error(logTag, "favoriteQueue cannot be null or empty");

            if(listener != null) {
                listener.onUserMediaCallError(125, "favoriteQueue cannot be null or empty");
            }

            return;
        }

        if(!canStartUserMedia()) {
            return;
        }

        stopUserMediaHandler();

        userMediaHandler = new UserMediaRequest(config, drmAgent, 0);
        userMediaHandler.transaction = operation;
        userMediaHandler.sessionId = sessionId;
        userMediaHandler.mediaUid = mediaUid;
        userMediaHandler.favoriteQueue = queue;
        userMediaHandler.setListener(this);
        userMediaHandler.start();
    }

    private boolean canStartUserMedia() {
        ImcState imcState = getState();

        // Relies on the declaration order of ImcState: allowed from REGISTERED up to, but not
        // including, STOPPED.
        if((imcState.ordinal() >= ImcState.REGISTERED.ordinal()) && (imcState.ordinal() < ImcState.STOPPED.ordinal())) {
            return true;
        }

        Logger.error(logTag, "user media operation called in wrong state " + imcState);

        if(listener != null) {
            listener.onUserMediaCallError(100, "user media operation called in wrong state");
        }

        return false;
    }

    /**
     * An existing sub-manager takes over the error entirely. Otherwise one path is chosen in
     * order: stop beacons and report error analytics, send a last beacon, or, while the state is
     * at or before READY in enum order, try to create analytics now and report through it or the
     * only beacon. Cleanup and the listener callback follow.
     */
    private void handleError(int reason, String msg) {
        Logger.error(logTag, msg);
        if (subManager != null) {
            subManager.handleError(reason, msg);
            return;
        }

        if (analyticsEvents != null) {
            stopBeacon();
            reportErrorAnalytics(reason);
        } else
        if (beaconRequest != null) {
            postLastBeacon();
        } else
        if (drmAgent != null && (getState().ordinal() <= ImcState.READY.ordinal())) {
            initAnalytics();
            if (analyticsEvents != null) {
                Logger.debug(logTag, "create analytics and add error event");
                reportErrorAnalytics(reason);
            } else if (beaconActive) {
                Logger.debug(logTag, "post the only beacon");
                postLastBeacon();
            }
        }
        cleanUp();
        this.listener.onError(reason, msg);
    }

    @Override
    public void reset() {
        if (subManager != null) {
            subManager.reset();
            return;
        }
        if (analyticsEvents != null) {
            stopBeacon();
            postAnalytics();
        } else
        if (beaconRequest != null) {
            postLastBeacon();
        }

        cleanUp();
    }

    @Override
    public void resume() {
        if (subManager != null)
            subManager.resume();
    }

    @Override
    public synchronized void seek(int n) {
        if (subManager != null)
            subManager.seek(n);
    }

    public void setListener(final ImcManagerListener listener) {
        this.listener = listener;
    }

    /**
     * 1 asks for portrait and 2 for landscape; other values leave the orientation alone but still
     * notify the sub-manager. Without an Activity nothing happens.
     */
    public void setOrientation(int n) {
        if (activity == null)
            return;
        if (n == 1) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (n == 2) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        if (subManager != null) {
            subManager.onOrientationChanged();
        }
    }

    /**
     * The size is stored, and it reaches the player only when a sub-manager already exists.
     */
    public void setSurfaceViewSize(int w, int h) {
        surfaceWidth = w;
        surfaceHeight = h;

        if (subManager != null) {
            Logger.debug(logTag, "setSurfaceViewSize w " + w + " h " + h);
            subManager.setSurfaceViewSize(w, h);
        }
    }

    /**
     * The first token may only be set in UNKNOWN; for example, a first call after init reports
     * error 137. Once a token exists it can be replaced in any state, and null is stored as an
     * empty string.
     */
    public synchronized void setSTSToken(final String s) {
        String token = (s == null) ? "" : s.trim();

        if (stsToken == null) {
            ImcState state = getState();
            if (state != ImcState.UNKNOWN) {
                handleError(137, "first setSTSToken called in wrong state " + state);
                return;
            }
        }
        stsToken = token;
        Logger.debug(logTag, "set STS token");
    }

    /**
     * Analytics needs the property to be exactly "true" and, when a rights store exists, an entry
     * for the media with analyticsEnabled 1; without a store the rights do not restrict it.
     * Location tracking is added only if that property is also "true".
     */
    private void initAnalytics() {
        String analyticsProperty = properties == null ? null : properties.getProperty("IMC_PROPERTY_ANALYTICS");
        boolean rightsAllowAnalytics;
        if (drmAgent.rightsStore != null) {
            MediaRights rights = (MediaRights) drmAgent.rightsStore.rightsMap.get(drmAgent.mediaId);
            rightsAllowAnalytics = rights != null && rights.analyticsEnabled == 1;
        } else {
            rightsAllowAnalytics = true;
        }
        boolean hasAnalytics = (analyticsProperty != null) &&
                "true".equals(analyticsProperty) &&
                rightsAllowAnalytics;
        Logger.debug(logTag, "analytics is enabled ? " + hasAnalytics);

        String locationProperty = properties == null ? null : properties.getProperty("IMC_PROPERTY_LOCATION_INFO");
        boolean locationEnabled = (locationProperty != null) && "true".equals(locationProperty);
        Logger.debug(logTag, "location is enabled ? " + locationEnabled);

        if (hasAnalytics) {
            if (locationEnabled) {
                locationListener = new LocationHelper(context);
                Logger.debug(locationListener.tag, "register to listen geo info");
                // Registration is posted to the main looper instead of running on the calling
                // thread, which here may be the roll thread.
                mainHandler.post(new LocationRegisterTask(locationListener, locationListener));
            }
            // locationListener stays null when location is off, so the events carry no location.
            analyticsEvents = new AnalyticsEvents(locationListener);
        }
    }

    private synchronized void postAnalytics() {
        // Skipped in modes 1 and 2 and while an upload is in flight. It needs analyticsEvents to
        // be non-null, and an empty report sends nothing.
        if (isAnalyticsPosting() || (mode == 2) || (mode == 1)) {
            Logger.debug(logTag, "ignore post analytics request - analytics post in  progress");
            return;
        }

        String analyticsText = analyticsEvents.buildReport();
        if (analyticsText.length() == 0) {
            Logger.debug(logTag, "no analytic events to report");
            return;
        }

        setAnalyticsPosting(true);
        this.analyticsRequest = new AnalyticsRequest(config, drmAgent, 0, this.mediaUid, analyticsText, this.sessionId);

        this.analyticsRequest.setListener(ImcManager.this);
        this.analyticsRequest.start();
    }

    /**
     * Every value is stored as a string; the boolean overload writes exactly "true" or "false",
     * which is what the property checks compare against.
     */
    public void setProperty(String name, int value) {
        String s = new Integer(value).toString();
        this.properties.setProperty(name, s);
    }

    public void setProperty(String name, float value) {
        String s = new Float(value).toString();
        this.properties.setProperty(name, s);
    }

    public void setProperty(String propertyName, boolean enabled) {
        String s = enabled?"true":"false";
        this.properties.setProperty(propertyName, s);
    }

    @Override
    public void start() {
        Logger.debug(logTag, "start is called");
        // Each playback control from here on forwards to the sub-manager and does nothing before
        // one exists.
        if (subManager != null)
            subManager.start();
    }

    @Override
    public void stop() {
        Logger.info(logTag, "stop called in ImcManager");
        if (subManager != null)
            subManager.stop();
    }

    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Logger.info(logTag, "surfaceCreated is called");
        if (subManager != null) {
            subManager.surfaceCreated(surfaceHolder);
        }
    }

    public void surfaceDestroyed() {
        Logger.info(logTag, "surfaceDestroyed is called");
        if (subManager != null) {
            subManager.surfaceDestroyed();
        }
    }

    /**
     * Returns 0 until a sub-manager exists.
     */
    public int getVideoDuration() {
        if(subManager != null) {
            return subManager.getVideoDuration();
        }

        return 0;
    }

    @Override
    public String getMainMediaUid() {
        return mediaUid;
    }

    public String getAdUid() {
        String result = null;

        if(subManager != null) {
            result = subManager.getAdUid();
        }

        return result;
    }

    @Override
    public String getCurrentAudio() {
        if (subManager != null)
            return subManager.getCurrentAudio();
        Logger.error(logTag, "getCurrentAudio is called when manager is null");
        return "";
    }

    @Override
    public String getCurrentSubtitle() {
    	if (subManager != null)
            return subManager.getCurrentSubtitle();
        Logger.error(logTag, "getCurrentSubtitle is called when manager is null");
        return "";
    }

    public String[] getAudioTracks() {
        Logger.debug(logTag, "getAudioTracks is called");
        // An empty array, not null, is returned when there is no sub-manager.
        String[] ret = new String[0];

        if(subManager != null) {
            ret = subManager.getAudioTracks();
        	ImcUtil.logStrings("audio tracks", ret);
        } else {
            Logger.error(logTag, "getAudioTracks is called when mgr is null");
        }
        return ret;
    }

    @Override
    public String[] getSubtitles() {
        Logger.debug(logTag, "getSubtitles is called");
        String[] ret = new String[0];

        if(subManager != null) {
            ret = subManager.getSubtitles();
        	ImcUtil.logStrings("subtitles", ret);
        } else {
            Logger.error(logTag, "getSubtitles is called when manager is null");
        }
        return ret;
    }

    @Override
    public void resetSubtitleParameter() {
    	if (subManager != null)
    		subManager.resetSubtitleParameter();
    }

    @Override
    public void setAudio(String lang){
    	if (subManager != null)
    		subManager.setAudio(lang);
        else
            Logger.error(logTag, "setAudio is called when manager is null");
    }

    @Override
    public void setSubtitle(String lang){
    	if (subManager != null)
    		subManager.setSubtitle(lang);
        else
            Logger.error(logTag, "setSubtitles is called when manager is null");
    }

    @Override
    public void setSubtitleFontName(String name) {
    	if (subManager != null)
    		subManager.setSubtitleFontName(name);
    }

    @Override
    public void setSubtitleFontSizeScale(int sizeScale) {
    	if (subManager != null)
    		subManager.setSubtitleFontSizeScale(sizeScale);
    }

    @Override
    public void setSubtitleFontColor(int color) {
    	if (subManager != null)
    		subManager.setSubtitleFontColor(color);
    }

    @Override
    public void setSubtitleFontOpacity(int opacity) {
    	if (subManager != null)
    		subManager.setSubtitleFontOpacity(opacity);
    }

    @Override
    public void setSubtitleFontBold(boolean on) {
    	if (subManager != null)
    		subManager.setSubtitleFontBold(on);
    }

    @Override
    public void setSubtitleFontItalic(boolean on) {
    	if (subManager != null)
    		subManager.setSubtitleFontItalic(on);
    }

    @Override
    public void setSubtitleFontUnderline(boolean on) {
    	if (subManager != null)
    		subManager.setSubtitleFontUnderline(on);
    }

    @Override
    public void setSubtitleFontEdgeType(int type) {
    	if (subManager != null)
    		subManager.setSubtitleFontEdgeType(type);
    }

    @Override
    public void setSubtitleFontEdgeColor(int color) {
    	if (subManager != null)
    		subManager.setSubtitleFontEdgeColor(color);
    }

    @Override
    public void setSubtitleFontEdgeOpacity(int opacity) {
    	if (subManager != null)
    		subManager.setSubtitleFontEdgeOpacity(opacity);
    }

    @Override
    public void setSubtitleFontBackgroundColor(int color) {
    	if (subManager != null)
    		subManager.setSubtitleFontBackgroundColor(color);
    }

    @Override
    public void setSubtitleFontBackgroundOpacity(int opacity) {
    	if (subManager != null)
    		subManager.setSubtitleFontBackgroundOpacity(opacity);
    }

    @Override
    public void setSubtitleWindowBackgroundColor(int color) {
    	if (subManager != null)
    		subManager.setSubtitleWindowBackgroundColor(color);
    }

    @Override
    public void setSubtitleWindowBackgroundOpacity(int opacity) {
    	if (subManager != null)
    		subManager.setSubtitleWindowBackgroundOpacity(opacity);
    }

    /**
     * Stored for init, and pushed to the DRM agent at once if it already exists.
     */
    public void setHomeStatus(int homeStatus) {
        Logger.info(logTag, "set home status to " + homeStatus);
        this.homeStatus = homeStatus;
        setDrmMode(homeStatus);
    }

    @Override
    public synchronized void setCC(boolean val) {
        if(subManager != null) {
            subManager.setCC(val);
        }
        ccEnabled = val;
    }

    @Override
    public boolean getCC(){
        if(subManager != null)
        	return subManager.getCC();
        else
            return false;
    }

    @Override
    public int getVideoWidth() {
        if(subManager != null)
            return subManager.getVideoWidth();
        else
            return 0;
    }

    @Override
    public int getVideoHeight() {
        if(subManager != null)
            return subManager.getVideoHeight();
        else
            return 0;
    }

    @Override
    public int getPlayerType() {
        int playerType = 3;
        if (!ImcUtil.isPlayerTypeLocked() && properties != null)
        {
            String v = properties.getProperty("IMC_PROPERTY_PLAYER");
            if (v == null)
                return 3;
            try
            {
                playerType = Integer.valueOf(v);
            }
            catch (NumberFormatException nfe)
            {
                Logger.debug(logTag, "unknown player type " + v);
                playerType = 5;
            }
            playerEnabled = ImcUtil.isPlayerSupported(playerType);
        }
        return playerType;
    }

    @Override
    public synchronized String getSTSToken() {
        return stsToken;
    }

    /**
     * Returns 0 before init. Without a rights store it returns one day from now: 86400 × 1000 =
     * 86,400,000 ms added to the device time.
     */
    public long getActivation() {
        if(drmAgent == null) {
            return 0;
        }

        if(drmAgent.rightsStore != null) {
            return drmAgent.rightsStore.getActivation(drmAgent.mediaId);
        } else {
            return DeviceUtil.currentTimeMillis() + (86400L * 1000L);
        }
    }

    public int getBandwidth() {
        if(subManager != null) {
            return subManager.getBandwidth();
        } else {
            return 0;
        }
    }

    @Override
    public int getVideoPosition() {
        if(subManager != null) {
            return subManager.getVideoPosition();
        } else {
            return 0;
        }
    }

    public int getHomeStatus() {
        return this.homeStatus;
    }

    @Override
    public Hashtable getAppHttpHeaders() {
        Logger.debug(logTag, "getAppHttpHeaders is called:");
        return appHttpHeaders;
    }

    /**
     * Only allowed in UNKNOWN, otherwise it reports error 100. A non-empty table is copied, so
     * later changes to the caller's table have no effect; null or empty leaves the old headers and
     * returns false.
     */
    public boolean setAppHttpHeaders(Hashtable headers) {
        Logger.debug(logTag, "setAppHttpHeaders is called");

        ImcState state = getState();
        if (state != ImcState.UNKNOWN) {
            handleError(100, "setAppHttpHeaders state called in wrong state " + state);
            return false;
        }

        if((headers != null) && (headers.size() > 0)) {
            appHttpHeaders = new Hashtable(headers);
            return true;
        }
        return false;
    }

    @Override
    public int getBitrate() {
        if(subManager != null) {
            return subManager.getBitrate();
        }
        else {
            return 0;
        }
    }

    @Override
    public void DRMAgentHeartbeat() {
        if(drmAgent == null) {
            return;
        }

        int errorCode = 0;
        String reason = null;
        try {
            Logger.debug(logTag, "drma.heartbeat() is called");

            if(drmAgent.rightsStore != null) {
                try {
                    drmAgent.checkClock();
                } catch (DRMClockMovedBackException e) {
                    drmAgent.heartbeatRunning = false;
                    if(drmAgent.heartbeatThread != null) {
                        drmAgent.heartbeatThread.interrupt();
                    }
                    drmAgent.heartbeatThread = null;
                    throw e;
                }
                try {
                    drmAgent.checkNetwork(drmAgent.mediaId);
                } catch (DRMNoRightsForCellException e) {
                    drmAgent.heartbeatRunning = false;
                    if(drmAgent.heartbeatThread != null) {
                        drmAgent.heartbeatThread.interrupt();
                    }
                    drmAgent.heartbeatThread = null;
                    throw e;
                } catch (DRMNoRightsForWifiException e) {
                    drmAgent.heartbeatRunning = false;
                    if(drmAgent.heartbeatThread != null) {
                        drmAgent.heartbeatThread.interrupt();
                    }
                    drmAgent.heartbeatThread = null;
                    throw e;
                }

                String mediaUid = drmAgent.mediaId;

                if(drmAgent.rightsStore.isOutOfHomeBlocked(mediaUid) && drmAgent.locationMode == LocationMode.OUT_OF_HOME) {
                    drmAgent.heartbeatRunning = false;
                    if(drmAgent.heartbeatThread != null) {
                        drmAgent.heartbeatThread.interrupt();
                    }
                    drmAgent.heartbeatThread = null;
                    throw new DRMNoRightsForOutOfHomeException();
                } else
                if(DeviceUtil.isHdmiConnected() && drmAgent.rightsStore.isHdmiBlocked(mediaUid)) {
                    throw new DRMNoRightsForHDMIException();
                } else
                if(drmAgent.isExpired(mediaUid) == true) {
                    drmAgent.heartbeatRunning = false;
                    if(drmAgent.heartbeatThread != null) {
                        drmAgent.heartbeatThread.interrupt();
                    }
                    drmAgent.heartbeatThread = null;
                    // Rights are saved before the expiry is reported; if saving fails,
                    // DRMConfigFileException is reported as 203 instead of 206.
                    drmAgent.saveRights(drmAgent.rightsStore);
                    throw new DRMMediaRightsExpiredException(Constants.MEDIA_RIGHTS_EXPIRED);
                }
            }

        } catch (DRMClockMovedBackException e) {
            errorCode = 207;
            reason = "DRM exception:clock moved back. " + e.getMessage();
        } catch (DRMMediaRightsExpiredException e) {
            errorCode = 206;
            reason = "DRM exception: media rights expired. " + e.getMessage();
        } catch (DRMConfigFileException e) {
            errorCode = 203;
            reason = "DRM exception: failed to save media rights file. " + e.getMessage();
        } catch (DRMNoRightsForCellException e) {
            errorCode = 211;
            reason = "DRM exception: no rights for cell. " + e.getMessage();
        } catch (DRMNoRightsForOutOfHomeException e) {
            errorCode = 220;
            reason = "DRM exception: no rights for out of home. " + e.getMessage();
        } catch (DRMNoRightsForWifiException e) {
            errorCode = 210;
            reason = "DRM exception: no rights for wifi. " + e.getMessage();
        } catch (DRMNoRightsForHDMIException e) {
            errorCode = 219;
            reason = "DRM exception: no rights for HDMI. " + e.getMessage();
        } catch (Exception e) {
            errorCode = 100;
            reason = "drma.heartbeat() exception: " + e.getMessage();
        }

        if (reason != null) {
            handleError(errorCode, reason);
        }
    }

    /**
     * DRM log callbacks are dropped until init has assigned drmAgent; the invalid-seed error in
     * init is logged because drmAgent is already set there.
     */
    public void DRMAgentLogDebug(String logMsg) {
        if (drmAgent == null) {
            return;
        }
        Logger.debug("DRMAgent", logMsg);
    }

    public void DRMAgentLogInfo(String logMsg) {
        if (drmAgent == null) {
            return;
        }
        Logger.info("DRMAgent", logMsg);
    }

    @Override
    public void DRMAgentLogError(String logMsg) {
        if (drmAgent == null) {
            return;
        }
        Logger.error("DRMAgent", logMsg);
    }

    @Override
    public void DRMAgentOnOutOfHomeBlockedChanged(final boolean oohBlocked) {
        if (this.listener != null) {
            String boolMsg = oohBlocked ? "Yes" : "No";
            Logger.debug(ImcManager.logTag, "DRM agent reports out_of_home_blocked has changed to" + boolMsg);
            this.listener.onOutOfHomeBlockedChanged(oohBlocked);
        }
    }

    /**
     * Program info exists only in mode 3 with a timeshift or a program list; all other cases
     * return null.
     */
    public ImcProgInfo getProgramInfo() {
        Logger.debug(logTag, "getProgramInfo is called");

        if((mode == 3) && timeshiftEnabled()) {
            return subManager != null ? subManager.getProgramInfo() : null;
        }

        return null;
    }

    /**
     * Needs a RollInfo, content that can be moved through (timeshift, programs, or mode 0 or 2),
     * and a DrmAgent whose store is absent or allows rewind. Example: mode 0 with no rights store
     * is true; mode 3 without timeshift or programs is false.
     */
    public boolean rewindEnabled() {
        return (rollInfo != null)
                && ((rollInfo.hasTimeshift()) || (rollInfo.programs != null) && (!rollInfo.programs.isEmpty()) || (mode == 0) || (mode == 2))
                && ((drmAgent != null) && ((drmAgent.rightsStore == null) || (drmAgent.rightsStore.isRewindAllowed(drmAgent.mediaId) == true)));
    }

    /**
     * Unlike rewind and forward, this ignores the mode and the DRM rights.
     */
    public boolean timeshiftEnabled() {
        return (rollInfo != null)
                && ((rollInfo.hasTimeshift())
                || (rollInfo.programs != null) && (!rollInfo.programs.isEmpty()));
    }

    /**
     * Same rule as rewindEnabled, but the rights store must allow forward instead of rewind.
     */
    public boolean forwardEnabled() {
        return (rollInfo != null)
                && ((rollInfo.hasTimeshift())
                || (rollInfo.programs != null) && (!rollInfo.programs.isEmpty())
                || (mode == 0) || (mode == 2))
                && ((drmAgent != null) && ((drmAgent.rightsStore == null) || (drmAgent.rightsStore.isForwardAllowed(drmAgent.mediaId) == true)));
    }

    public void setLogLevel(final int logLevel) {
        Logger.setLevel(logLevel);
    }

    /**
     * The key joins the user token and media URL with "|", so each user keeps separate positions;
     * for example token "u1" and URL "m" give "u1|m". commit writes synchronously.
     */
    public void setBookmark(final String mediaUrl, final int position) {
        Logger.info(logTag, "setBookMark is called, pos=" + position);
        Context ctx = context;
        SharedPreferences prefs = ctx.getSharedPreferences("IVP_BOOK_MARK", ctx.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(this.config.getUserToken() + "|" + mediaUrl, position);
        editor.commit();
    }

    public int getBookmark(final String mediaUrl) {
        Context ctx = context;
        SharedPreferences prefs = ctx.getSharedPreferences("IVP_BOOK_MARK", ctx.MODE_PRIVATE);
        // Returns 0 when no bookmark exists for this user and URL.
        return prefs.getInt(this.config.getUserToken() + "|" + mediaUrl, 0x0);
    }

    /**
     * Removes every key in the bookmark preferences, including those of other user tokens, and
     * commits once at the end.
     */
    public void deleteAllBookmarks() {
        Logger.info(logTag, "deleteAllBookmarks is called");
        Context ctx = context;
        SharedPreferences prefs = ctx.getSharedPreferences("IVP_BOOK_MARK", ctx.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Map bookMark = getAllBookmarks();
        Iterator<Map.Entry<String, String>> bookMarkIt = bookMark.entrySet().iterator();


        while (bookMarkIt.hasNext()) {
            Map.Entry bookMarkIn = bookMarkIt.next();
            editor.remove((String)bookMarkIn.getKey());
        }

        editor.commit();
    }

    /**
     * Returns every stored entry, for all user tokens.
     */
    public Map getAllBookmarks() {
        Context ctx = context;
        SharedPreferences prefs = ctx.getSharedPreferences("IVP_BOOK_MARK", ctx.MODE_PRIVATE);
        return prefs.getAll();
    }

    /**
     * Returns 0 until a sub-manager exists.
     */
    public long getDownloadedSize() {
        if(subManager != null)
            return subManager.getDownloadedSize();
        else
            return 0;
    }

    /**
     * Returns 0 until a sub-manager exists.
     */
    public long getMediaSize() {
        if(subManager != null)
            return subManager.getMediaSize();
        else
            return 0;
    }
}
