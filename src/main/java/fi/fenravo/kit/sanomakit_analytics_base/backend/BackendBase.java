/*
 * Base class for analytics backends. A backend is created by reflection from a class name, and its
 * properties file is read once and cached. It turns content-view events into page URLs and titles,
 * and sends HTTP requests through one OkHttp client and cookie manager that every backend shares.
 * Login details, the device-id flag, the hashed id and the ad id are set through setters and kept
 * in fields for subclasses. Of the two execute variants, one posts JSON and returns the status
 * code. The other restores three named cookies from the default shared preferences before the call
 * and saves them again afterwards.
 */
package fi.fenravo.kit.sanomakit_analytics_base.backend;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import fi.fenravo.kit.sanomakit_analytics_base.Engine;
import fi.fenravo.kit.sanomakit_analytics_base.events.ArticleView;
import fi.fenravo.kit.sanomakit_analytics_base.events.ContentView;
import fi.fenravo.kit.sanomakit_analytics_base.events.CustomContentView;
import fi.fenravo.kit.sanomakit_analytics_base.events.Event;
import fi.fenravo.kit.sanomakit_base.SKLogger;
import fi.fenravo.kit.sanomakit_base.service.HttpClient;
import fi.fenravo.kit.sanomakit_base.util.PropertiesUtils;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public abstract class BackendBase implements Backend {

    private  static final String LOG_TAG = "KIT.BackendBase";

    protected static final String PREF_CAMPAIGN_DATA = "campaignData";
    /**
     * Shared by all backend instances and created on first use with the shared cookie manager.
     * Cookies received in one request are therefore sent with later requests from any backend.
     */
    private static OkHttpClient sClient;
    private static CookieManager cookieManager;

    protected static final String ANALYTICS_PREFERENCES = "SKit_Analyitcs";

    private boolean mStrictMode;
    /**
     * Filled on the first successful read and returned as is afterwards, even if
     * propertiesFileName changes later. A null result from the reader leaves it null, so the next
     * call tries the read again.
     */
    private Properties props = null;
    protected String propertiesFileName;
    protected Engine.LoginType mLoginType;
    protected String mLoginId;
    protected boolean mDeviceIdAllowed;
    protected String mShogunIdMD5;
    protected String fenravoAdId;



    /**
     * initialize creates backends with Class.newInstance, so each concrete subclass needs a public
     * no-argument constructor that passes its default file name here.
     */
    public BackendBase(String defaultPropertiesFileName) {
        this.propertiesFileName = defaultPropertiesFileName;
    }

    /**
     * Stored without any check and kept for subclasses; null values are accepted.
     */
    public void updateLoginInfo(String loginId, Engine.LoginType loginType) {
        this.mLoginId = loginId;
        this.mLoginType = loginType;
    }

    /** {@inheritDoc} */
    @Override
    public void toggleDebugMode() {
        // Do nothing.
    }

    /** {@inheritDoc} */
    @Override
    public void dispatch() {
        // do nothing.
    }

    /** {@inheritDoc} */
    @Override
    public void shutdown() {
        // do nothing.
    }

    /**
     * Set whether backends should have the device id allowed.
     */
    public void setDeviceIdAllowed(boolean allowed) {
        this.mDeviceIdAllowed = allowed;
    }

    public void setShogunIdMD5(String shogunId) {
        this.mShogunIdMD5 = shogunId;
    }

    public void setFenravoAdId(String advertisingId){
        this.fenravoAdId = advertisingId;
    }

    protected boolean isStrictMode() {
        return mStrictMode;
    }

    protected void setStrictMode(boolean strictMode) {
        this.mStrictMode = strictMode;
    }

    /**
     * The result is null when reflection fails or when no properties file can be read; in both
     * cases the reason is only logged. Exceptions thrown by initializeFromConfigFile are passed on
     * to the caller as BackEndInitializationException.
     */
    public static Backend initialize(Context context, String backendClassName, String backendFileName)
            throws Backend.BackEndInitializationException {

        Backend ret = null;

        try {
            Class<?> backendClass = Class.forName(backendClassName);
            // The cast fails with ClassCastException when the named class is not a BackendBase;
            // the catch below handles it.
            BackendBase backend = (BackendBase) backendClass.newInstance();
            // A null or empty file name keeps the default that the subclass constructor set.
            if (!TextUtils.isEmpty(backendFileName)) {
                backend.propertiesFileName = backendFileName;
            }
            // A successful check here fills the props cache, so initializeFromConfigFile reuses it
            // without reading the file again.
            if (backend.hasPropertiesFile(context)) {
                ret = backend.initializeFromConfigFile(context);
            } else {
                Log.i(LOG_TAG, backend.getBackendType() + " does not have property file in the project, " +
                        "initialization skipped.");
            }
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException | ClassCastException e) {
            SKLogger.log(SKLogger.LogType.ERROR, "Failed to initialize backend.", e);
        }
        return ret;
    }

    public abstract BackendType getBackendType();

    // This is going to execute HTTP requests.
    private static OkHttpClient getsClient() {
        if (sClient == null) {
            sClient = HttpClient.getHttpClient(getCookieManager());
        }
        return sClient;
    }

    private static CookieManager getCookieManager() {
        if (cookieManager == null) {
            cookieManager = new CookieManager();
            // ACCEPT_ALL stores cookies from every domain, including the third-party hosts whose
            // cookies execute(Request.Builder, Context) persists.
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        }

        return cookieManager;
    }

    public final String getPropertiesFileName() {
        return propertiesFileName;
    }

    /** {@inheritDoc} */
    @Override
    public final boolean hasPropertiesFile(Context context) {

        // Returns true only when the file can be read and parsed into a non-null Properties. An
        // IOException is logged and treated as if the file were missing.
        try {
            return getProperties(context, getPropertiesFileName()) != null;
        } catch (IOException e) {
            SKLogger.log(SKLogger.LogType.ERROR, "Failed to open " + getPropertiesFileName() +" property file", e);
        }

        return false;
    }

    /**
     * An IOException is logged and gives null rather than an exception, so callers must check for
     * null.
     */
    public final Properties getProperties(Context context)
            throws Backend.BackEndInitializationException {
        try {
            return getProperties(context, getPropertiesFileName());
        } catch (IOException e) {
            SKLogger.log(SKLogger.LogType.ERROR, "Failed to open property file.", e);
        }
        return null;
    }

    private Properties getProperties(Context context, String propertiesFilename) throws IOException {
        if (props == null) {
            props = PropertiesUtils.readProperties(propertiesFilename, context);
        }
        return props;
    }

    public final String getProperty(Context context, String propName)
            throws Backend.BackEndInitializationException, IOException {
        final Properties props = getProperties(context);

        if (props == null) {
            throw new Backend.BackEndInitializationException(
                    "Could not read Assets/" + getPropertiesFileName());
        }

        final String prop = props.getProperty(propName);

        if (prop == null) {
            throw new Backend.BackEndInitializationException(String.format(
                    "Property '%s' not set in assets/%s", propName, getPropertiesFileName()));
        }

        return prop;
    }

    protected String constructUrl(Event event, String siteHost) {
        String url = "";
        if (event instanceof ArticleView) {
            ArticleView articleView = (ArticleView) event;
            String sectionUrl = constructSectionUrl(articleView.getSectionHierarchy(), siteHost);
            url = sectionUrl + "/artikkeli/" + articleView.getId() +
                    ((articleView.getActionRef() != null) ? "?ref=" + articleView.getActionRef().getValue() : "");
        } else if (event instanceof CustomContentView) {
            url = ((CustomContentView) event).constructUrl(siteHost);
        } else if (event instanceof  ContentView) {
            ContentView contentView = (ContentView) event;
            url = constructSectionUrl(contentView.getSectionHierarchy(), siteHost) +
                    ((contentView.getActionRef() != null) ? "?ref=" + contentView.getActionRef().getValue() : "");
        }
        return url;
    }

    private String constructSectionUrl(String[] sectionHierarchy, String siteHost) {
        String url = "http://" + siteHost;
        if ((sectionHierarchy != null) && (sectionHierarchy.length != 0)) {
            url += "/" + TextUtils.join("/", sectionHierarchy);
        } else {
            url += "/";
        }
        return  url;
    }

    protected String constructTitle(Event event, String pageBase) {
        String title = "";
        // Only ContentView events get a title; every other event gives "".
        if (event instanceof ContentView)  {
            ContentView contentView = (ContentView) event;
            if (event instanceof CustomContentView) {
                title = ((CustomContentView)event).constructTitle(pageBase);
            } else {
                // A custom title replaces the whole section hierarchy with a single entry.
                String[] sectionHierarchy = (contentView.getCustomTitle() == null) ?
                        contentView.getSectionHierarchy() : new String[]{contentView.getCustomTitle()};
                String sectionTitle = constructSectionTitle(sectionHierarchy, pageBase);
                if (event instanceof ArticleView) {
                    // Article titles put the content title in front, for example "Story - b - a -
                    // Base".
                    title = contentView.getTitle() + " - " + sectionTitle;
                } else {
                    title = sectionTitle;
                }
            }
        }
        return title;
    }

    /**
     * Sections are joined in reverse order, so ["a","b"] with base "Base" gives "b - a - Base". A
     * null or empty hierarchy gives the base alone.
     */
    private String constructSectionTitle(String[] sectionHierarchy, String pageBase) {
        String title = pageBase;
        if (sectionHierarchy != null) {
            if (sectionHierarchy.length > 0) {
                // Arrays.asList writes through to the given array, so the copy keeps
                // Collections.reverse from reordering the caller's array.
                final List<String> items = new ArrayList<String>(Arrays.asList(sectionHierarchy));
                // Join the sections in reverse order, followed by the page base.
                Collections.reverse(items);
                title = TextUtils.join(" - ", items) + " - " + title;
            }
        }

        return title;
    }

    /**
     * Synchronously posts the given JSON content with the request builder.
     *
     * @param requestBuilder Http request builder not yet built.
     * @param content The JSONObject to be posted inside the request.
     * @return Http status, or -1 on failure.
     */
    protected synchronized int execute(
            Request.Builder requestBuilder, JSONObject content ) {
        // The method is synchronized on the instance, so one backend sends one request at a time,
        // though different backends may run at the same time on the shared client. Any exception,
        // including a failed network call, is logged and gives -1.
        try {
            SKLogger.log(SKLogger.LogType.DEBUG, "content: " + content.toString());
            requestBuilder.addHeader("Content-Type", "application/json; Charset=UTF-8");
            requestBuilder.post(RequestBody.create(
                    MediaType.parse("application/json; Charset=UTF-8"), content.toString()));

            Request request = requestBuilder.build();
            SKLogger.log(SKLogger.LogType.DEBUG, "Executing url: " + request.url());

            // This is a blocking call, so the caller waits for the whole round trip.
            Response response = getsClient().newCall(request).execute();

            if (response == null) {
                return -1;
            }

            if (Engine.DEBUG) {
                SKLogger.log(SKLogger.LogType.DEBUG, "response status: " + response);
                if (response.body() != null) {
                    // string() consumes the response body, which can be read only once; that
                    // happens here only in debug builds.
                    SKLogger.log(SKLogger.LogType.DEBUG, "response: " + response.body().string());
                }
            }

            int code = response.code();
            // Closing releases the connection. If an exception is thrown earlier, the method
            // returns -1 and this close is skipped.
            response.close();
            return code;
        } catch (Exception e) {
            SKLogger.log(SKLogger.LogType.ERROR, "Cannot execute analytics", e);
        }
        return -1;
    }

    /**
     * Synchronously builds and executes the request, restoring and saving the tracking cookies.
     *
     * @param requestBuilder Http request builder not yet built.
     * @param context Context used to access the shared preferences.
     */
    protected synchronized void execute(
            Request.Builder requestBuilder, Context context) {
        // The cookie manager lives only in memory, so after a process restart the three cookies
        // are put back from preferences. They are restored only when the store does not already
        // hold a cookie of that name.
        try {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            List<String> cookieNames = new ArrayList<>();
            // This call also creates the cookie manager, so the field that the code below reads
            // directly is never null there.
            for (HttpCookie cookie : getCookieManager().getCookieStore().getCookies()) {
                cookieNames.add(cookie.getName());
            }

            boolean hasV1stCookie = cookieNames.contains("v1st");
            boolean hasSrpCookie = cookieNames.contains("srp");
            boolean hasI00Cookie = cookieNames.contains("i00");

            if (!hasV1stCookie && settings.contains("v1st")) {
                addCookie(new URI(".site.example"), "v1st", settings.getString("v1st", null));
            }

            if (!hasSrpCookie && settings.contains("srp")) {
                addCookie(new URI(".spring-tns.net"), "srp", settings.getString("srp", null));
            }

            if (!hasI00Cookie && settings.contains("i00")) {
                addCookie(new URI(".spring-tns.net"), "i00", settings.getString("i00", null));
            }

            Request request = requestBuilder.build();

            if (request.headers() != null) {
                for (String key : request.headers().names()) {
                    SKLogger.log(SKLogger.LogType.DEBUG, "Setting header: " + key + "=" + request.headers().get(key));
                }
            }

            SKLogger.log(SKLogger.LogType.DEBUG, "Executing url: " + request);

            // The request runs with the restored cookies; the response is only logged in debug
            // builds and is then closed unread.
            Response response = getsClient().newCall(request).execute();

            if (Engine.DEBUG) {
                Log.d(LOG_TAG, "Got response " + response);
            }
            response.close();

            List<HttpCookie> cookies = cookieManager.getCookieStore().getCookies();
            if (cookies != null && !cookies.isEmpty()) {
                for (HttpCookie c : cookies) {
                    // Each stored cookie is checked against all three names. If several cookies
                    // share a name, the last one in store order is the value that gets saved.
                    saveCookieIfAvailable(settings, "v1st", c);
                    saveCookieIfAvailable(settings, "srp", c);
                    saveCookieIfAvailable(settings, "i00", c);
                }
            }
        } catch (Exception e) {
            SKLogger.log(SKLogger.LogType.ERROR, "Failed to execute request", e);
        }
    }

    private void addCookie(URI uri, String name, String value) {
        // Null or empty values from preferences are skipped, so no empty cookie is added to the
        // store.
        if (TextUtils.isEmpty(value)) {
            return;
        }

        getCookieManager().getCookieStore().add(uri, new HttpCookie(name, value));
    }

    private void saveCookieIfAvailable(
            SharedPreferences settings, String name, HttpCookie cookie) {
        if (cookie.getName().equals(name)) {
            // apply() writes to disk in the background and returns at once.
            settings.edit().putString(name, cookie.getValue()).apply();
        }
    }

    protected boolean shouldSendEventToBackend(Event event) {
        // A null event is never sent; otherwise the event itself decides, based on this backend's
        // type.
        return (event != null) && (event.canSendForBackendType(getBackendType()));
    }

    protected void log(String msg, String error) {
        SKLogger.log(SKLogger.LogType.DEBUG, msg);
    }
}
