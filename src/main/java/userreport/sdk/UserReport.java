/*
 * Sets up the reporting SDK as one process-wide instance. The constructor checks the ids, then
 * wires a network client, logger, settings loader, survey presenter, session manager, event
 * tracker and API client. It then starts loading remote settings and records an app start event.
 * Only when those settings load does it build an InvitationManager and give it to the presenter,
 * so the presenter has no survey manager before then. The do-not-track flag picks the settings
 * host and is passed to each event this class tracks.
 */
package userreport.sdk;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import userreport.api.CloseListener;
import userreport.api.ErrorListener;
import userreport.api.Logger;
import userreport.api.SurveyManager;
import userreport.api.SurveyPresenter;

import userreport.data.ContentEntry;
import userreport.data.NetworkClient;
import userreport.data.ReportCallback;
import userreport.data.SessionListener;

import userreport.ui.DefaultSurveyPresenter;

public class UserReport {

    /**
     * Marked volatile so that the double-checked lock in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile UserReport instance = null;
    private Context context;
    private NetworkClient networkClient;
    private Logger logger;
    private SettingsLoader settingsLoader;
    /**
     * This is the caller's presenter, or a DefaultSurveyPresenter when the caller passes null.
     */
    private SurveyPresenter adapter;
    private SessionManager sessionManager;
    private ApiClient apiClient;
    private EventTracker eventTracker;
    private ErrorListener deviceInfo;
    private CloseListener settingsFactory;
    private SurveyManager surveyManager;

    private String mediaId;
    private String sakId;
    private List<String> tags = new ArrayList<>();
    private ReportCallback callback;
    private SessionListener listener;
    private boolean debugMode = false;
    private ContentEntry settings;
    private boolean started = false;
    private boolean dnt = false;

    private UserReport(Context context, String sakId, String mediaId, SessionListener listener, ReportCallback callback, SurveyPresenter adapter, Boolean dnt) {
        this.mediaId = mediaId;
        this.sakId = sakId;
        this.callback = callback;
        this.listener = listener;
        this.adapter = adapter;
        this.context = context;
        // A null dnt counts as false.
        this.dnt = dnt != null ? dnt : false;

        // Checks the ids before anything is built, so missing ids throw without any client, loader
        // or event being created.
        validateIds();
        init();
    }

    private void validateIds() {
        if (TextUtils.isEmpty(mediaId) || TextUtils.isEmpty(sakId)) {
            throw new IllegalStateException("You must provide MediaId and SakId!");
        }
    }

    /**
     * Only the first call's arguments take effect; later calls return the existing instance and
     * ignore their own ids, listeners and dnt. The instance is read into a local so the volatile
     * field is read once on the fast path.
     */
    public static UserReport getInstance(Context context, String sakId, String mediaId, SessionListener listener, ReportCallback callback, SurveyPresenter adapter, Boolean dnt) {
        UserReport localInstance = instance;
        if (localInstance == null) {
            synchronized (UserReport.class) {
                localInstance = instance;
                if (localInstance == null) {
                    localInstance = new UserReport(context, sakId, mediaId, listener, callback, adapter, dnt);
                    instance = localInstance;
                }
            }
        }
        return localInstance;
    }

    /**
     * Passes no session listener, report callback or presenter, so initAdapter creates the default
     * presenter.
     */
    public static UserReport getInstanceSimple(Context context, String sakId, String mediaId, boolean dnt) {
        return getInstance(context, sakId, mediaId, null, null, null, dnt);
    }

    private void initApiClient() {
        apiClient = new ApiClient("https://api.userreport.com/collect/v1/", context, logger);
        // Passes the current started flag, which is false during construction.
        apiClient.setStarted(started);
    }

    private void initSessionManager() {
        sessionManager = new SessionManager(mediaId, listener);
    }

    private void initNetworkClient() {
        HttpService httpClient = new HttpService(context);
        networkClient = new NetworkClient(httpClient);
    }

    /**
     * A failed load is only logged, which leaves surveyManager null and the presenter with no
     * survey manager.
     */
    private void loadSettings() {
        settingsLoader.setCallback(new SettingsCallback() {
            @Override
            public void onError(Exception ex) {
                logger.error("Failed to load settings", ex);
            }

            @Override
            public void onLoaded(ContentEntry contentEntry) {
                settings = contentEntry;

                sessionManager.setSessionSettings(contentEntry.getSessionSettings());
                // sessionManager receives its new settings first and then serves as the Starter,
                // so invitations begin through it.
                surveyManager = new InvitationManager(context, apiClient, mediaId, contentEntry.getRetries(), logger, networkClient, sessionManager);
                surveyManager.setListener(deviceInfo);
                surveyManager.setClient(settingsFactory);

                adapter.setSurveyManager(surveyManager);
            }
        });
        settingsLoader.load();
    }

    /**
     * The order matters. The network client and logger must exist before the settings loader and
     * the default presenter that use them. The session manager must exist before the event
     * tracker. loadSettings depends on the API client and the presenter being ready.
     */
    private void init() {
        initNetworkClient();
        initLogger();
        initSettingsLoader();
        initAdapter();
        initSessionManager();
        initEventTracker();
        initApiClient();
        loadSettings();
        trackAppStarted();
    }

    private void initAdapter() {
        if (adapter == null) {
            adapter = new DefaultSurveyPresenter(context, settingsLoader, networkClient);
        }
    }

    /**
     * The constructor never sets a logger, so this is where the DefaultLogger is created.
     */
    private void initLogger() {
        if (logger == null) {
            logger = new DefaultLogger();
        }
    }

    private void initSettingsLoader() {
        String settingsUrl = "https://sak.userreport.com/";

        // With dnt set, settings come from the separate do-not-track host.
        if (dnt) {
            settingsUrl = "https://sak.dnt-userreport.com/";
        }

        // The caller's report callback is passed on here; getInstanceSimple passes null.
        settingsLoader = new RemoteSettingsLoader(context, settingsUrl, sakId, mediaId, logger, callback);
    }

    private void initEventTracker() {
        eventTracker = new EventTracker(context, settingsLoader, logger, tags, debugMode, sessionManager, dnt);
    }

    private void trackAppStarted() {
        eventTracker.track("app_started", dnt);
    }

    public void sendSessionStart() {
        // This tracks with a null event name, unlike the named app_started event sent during
        // construction.
        eventTracker.track(null, dnt);
    }

    /**
     * This changes only the flag used by later sendSessionStart calls. The settings host and the
     * EventTracker keep the value they were given at construction.
     */
    public void setDnt(boolean dnt) {
        this.dnt = dnt;
    }

}
