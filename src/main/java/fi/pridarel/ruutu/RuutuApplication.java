/*
 * Application class that builds app-wide objects into static fields at startup. It loads player
 * settings, picks primary or secondary API credentials from api-keys.properties, and creates the
 * PlayerEngine with an anonymous EngineConfig. It then creates the services, the data store and
 * the Chromecast manager from that engine. Lifecycle callbacks keep the started activity in a
 * BehaviorSubject. This is combined with the session's logged-in stream, so
 * LoginHandler.onLoggedIn runs on the main thread with a live activity after each login.
 */
package fi.pridarel.ruutu;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.facebook.device.yearclass.YearClass;
import com.thirdpresence.ruutu.R;

import fi.pridarel.account.auth.session.impl.SessionImpl;
import fi.pridarel.player.analytics.AnalyticsConfig;
import fi.pridarel.player.analytics.AnalyticsLog;
import fi.pridarel.player.engine.EngineConfig;
import fi.pridarel.player.engine.PlayerEngine;
import fi.pridarel.player.engine.PlayerSettings;
import fi.pridarel.player.engine.PlayerSettingsLoader;
import fi.pridarel.ruutu.chromecast.ChromecastManager;
import fi.pridarel.ruutu.search.SearchProvider;
import fi.pridarel.ruutu.services.AppServices;
import fi.pridarel.ruutu.store.DataStore;
import fi.pridarel.ruutu.util.ActivityCallbacksAdapter;
import fi.pridarel.ruutu.util.ComscoreConfig;
import fi.pridarel.ruutu2.account.keys.ApiCredentials;
import fi.pridarel.ruutu2.account.login.LoginHandler;
import fi.fenravo.kit.sanomakit_analytics_base.Engine;
import fi.fenravo.kit.sanomakit_base.util.PropertiesUtils;

import hu.akarnokd.rxjava.interop.RxJavaInterop;

import io.reactivex.BackpressureStrategy;

import java.io.IOException;
import java.util.Properties;

import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;

public class RuutuApplication extends MultiDexApplication {

    public static final String TAG = "RuutuApplication";

    public static PlayerEngine sessionEngine;

    public static AppServices appServices;

    /**
     * Stays -1 until initialize stores the YearClass value for this device.
     */
    public static int analyticsStatus = -1;

    public static DataStore dataStore;

    //Instance for accessing search
    private static SearchProvider searchInstance;

    //Manager for integrating chromecast functionality into the app
    public static ChromecastManager chromecastManager;

    // Global access to current activity
    public static final BehaviorSubject<Activity> currentActivity = BehaviorSubject.create((Activity) null);

    /**
     * Set by initSession and passed to AppServices, so it is only valid after initSession has run.
     */
    private PlayerSettings playerSettings;

    /**
     * Started in initialize; other code reports failures through the static ErrorBus.errors
     * stream.
     */
    private final ErrorBus errorBus = new ErrorBus();

    private SessionHelper sessionHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            initialize();
        } catch (IOException e) {
            // An unreadable properties file aborts application startup instead of leaving the
            // static fields null.
            throw new RuntimeException("Application initialization failed. ", e);
        }
    }

    private void initialize() throws IOException {
        AnalyticsLog.debug = false;
        Engine.DEBUG = false;
        // Must run first: sessionHelper, appServices and chromecastManager all read sessionEngine
        // or playerSettings, which initSession sets.
        initSession();
        sessionHelper = new SessionHelper(sessionEngine);
        appServices = new AppServices(getApplicationContext(), playerSettings);
        dataStore = new DataStore();
        chromecastManager = new ChromecastManager(getApplicationContext(), sessionEngine);
        analyticsStatus = YearClass.get(getApplicationContext());
        // Track current activity
        registerActivityLifecycleCallbacks(createLifecycleCallbacks());
        errorBus.start();
        observeLoginState();
    }

    private void initSession() throws IOException {
        playerSettings = PlayerSettingsLoader.load();
        // The usePrimaryCredentials flag chooses loadPrimary or loadSecondary on the same
        // api-keys.properties contents.
        EngineConfig engineConfig = createEngineConfig(playerSettings.usePrimaryCredentials ? createPrimaryCredentials() : createSecondaryCredentials());
        sessionEngine = new PlayerEngine(getApplicationContext(), engineConfig, playerSettings);
    }

    /**
     * Synchronized so concurrent refreshes do not interleave. Any failure in the credential check,
     * including a session that is not a SessionImpl, is reported to ErrorBus, and the helper
     * refresh still runs.
     */
    public synchronized void refreshSession() {
        try {
            // Check the credentials state.
            ((SessionImpl) sessionEngine.getSession()).checkCredentials();
        } catch (Exception e) {
            ErrorBus.errors.onNext(new ErrorEvent("Failed to check credentialsState", e));
        }
        sessionHelper.refresh(this);
    }

    /**
     * False values are filtered out before switchMap, so a logout does not cancel a pending wait.
     * A fresh true replaces the previous wait, and each login yields at most one activity. Because
     * BehaviorSubject replays its latest value, an activity already started is delivered at once.
     */
    private void observeLoginState() {
        RxJavaInterop.toV1Observable(sessionEngine.getSession().observeLoggedIn()
                // If signed in...
                .filter(isLoggedIn -> isLoggedIn), BackpressureStrategy.ERROR)
                // ...switch to observe for the current activity state...
                .switchMap(loggedIn ->
                        // ... until we recieve a current activity...
                        currentActivity.filter(activity ->
                                // ...that is not null...
                                activity != null)
                                // ...one shot only.
                                .take(1))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(activity -> LoginHandler.onLoggedIn(activity));
    }

    private ApiCredentials createPrimaryCredentials() throws IOException {
        ApiCredentials creds = new ApiCredentials();
        creds.loadPrimary(PropertiesUtils.readProperties("api-keys.properties", getApplicationContext()));
        return creds;
    }

    private ApiCredentials createSecondaryCredentials() throws IOException {
        ApiCredentials creds = new ApiCredentials();
        creds.loadSecondary(PropertiesUtils.readProperties("api-keys.properties", getApplicationContext()));
        return creds;
    }

    private Application.ActivityLifecycleCallbacks createLifecycleCallbacks() {
        return new ActivityCallbacksAdapter() {
            @Override
            public void onActivityStarted(Activity activity) {
                super.onActivityStarted(activity);
                currentActivity.onNext(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                super.onActivityStopped(activity);
                // Only set current activity to null if it is the one that was recorded in onActivityStarted.
                if (activity == currentActivity.getValue()) {
                    // Android starts the next activity before stopping the previous one, so
                    // clearing unconditionally would wipe the newly started activity.
                    currentActivity.onNext(null);
                }
            }
        };
    }

    /**
     * Returns the trackingId property, or null when the file cannot be read (the error goes to
     * ErrorBus) or the key is absent.
     */
    private String readTrackingId(String fileName) {
        Properties properties = null;
        try {
            properties = PropertiesUtils.readProperties(fileName, getApplicationContext());
        } catch (IOException e) {
            ErrorBus.errors.onNext(new ErrorEvent("Could not read " + fileName, e));
        }
        if (properties != null) {
            return properties.getProperty("trackingId");
        } else {
            return null;
        }
    }

    /**
     * Television devices read a separate analytics properties file.
     */
    public static String getAnalyticsPropertiesFile(Context context) {
        if (PlayerEngine.isTelevision(context)) {
            return "google-analytics-tv.properties";
        }
        return "google-analytics.properties";
    }

    /**
     * Created lazily on the first call and reused afterwards; only the first caller's context
     * reaches the constructor.
     */
    public synchronized static SearchProvider getSearchInstance(Context context) {
        if (searchInstance == null) {
            searchInstance = new SearchProvider(context);
        }
        return searchInstance;
    }

    private AnalyticsConfig createAnalyticsConfig() {
        return new ComscoreConfig(getComscoreSiteName());
    }

    private String getComscoreSiteName() {
        if (PlayerEngine.isTelevision(this)) {
            return "ruutu-androidtv";
        } else {
            return getString(R.string.comscore_ns_site);
        }
    }

    /**
     * Portrait lock applies only when the device disallows rotation and the lock_to_portrait
     * resource is true.
     */
    private boolean shouldLockToPortrait() {
        return !sessionEngine.getDeviceInfo().allowsRotation() && getResources().getBoolean(R.bool.lock_to_portrait);
    }

    /**
     * Getters are evaluated on each call rather than cached. For example, getTrackingId rereads
     * the analytics properties file every time, while the credentials are captured once when the
     * config is built.
     */
    private EngineConfig createEngineConfig(final ApiCredentials credentials) {
        return new EngineConfig() {

            @Override
            public String getServiceId() {
                return "RUUTU";
            }

            @Override
            public String getTrackingId() {
                return readTrackingId(getAnalyticsPropertiesFile(getApplicationContext()));
            }

            @Override
            public String getComscoreSite() {
                return getComscoreSiteName();
            }

            @Override
            public String getAppName() {
                return "Ruutu";
            }

            @Override
            public String getAppId() {
                return credentials.appId;
            }

            @Override
            public String getApiKey() {
                return credentials.apiKey;
            }

            @Override
            public String getApiSecret() {
                return credentials.apiSecret;
            }

            @Override
            public String getAppKey() {
                return "YOUR_APP_KEY";
            }

            @Override
            public boolean isLockedToPortrait() {
                return shouldLockToPortrait();
            }

            @Override
            public AnalyticsConfig getAnalyticsConfig() {
                return createAnalyticsConfig();
            }
        };
    }
}
