/*
 * Builds an ad request from an AdRequestConfig and submits it once, either as an XML POST through
 * UrlLoader or by parsing a local file. Progress is reported as 'requestInitiated',
 * 'extensionLoaded' and 'requestComplete' events. Configuration flows from submitRequest through
 * applyConfiguration into the AnalyticsKey request builder and the KeyValueStore. The response
 * goes to the CmpConsentHandler slot manager, whose temporal and display slot lists the pause,
 * resume, volume and dispose methods later walk. The remote path reads the host activity for the
 * pixel ratio, so setHostActivity belongs before submitRequest; once an activity is set, events
 * raised off the main thread are reposted to it.
 */
package ad.context;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import api.AdConstants;
import api.AdContext;
import api.AdSlot;
import api.Event;
import api.EventListener;
import config.AdRequestConfig;
import config.KeyValueConfig;
import config.ParameterConfig;
import config.SiteSectionConfig;
import config.SpatialSlotConfig;
import config.TemporalSlotConfig;
import config.VideoAssetConfig;
import events.AdEvent;
import events.BaseEventDispatcher;
import extensions.Extension;
import extensions.ExtensionLoader;
import listeners.AdEventListener;
import slots.AdSlotBase;
import slots.StoppableSlot;
import slots.TemporalSlot;
import util.AdLogger;
import util.DisplayUtils;
import util.HttpRequest;
import org.apache.commons.lang3.StringUtils;
import util.UrlLoader;

public class AdContextImpl extends BaseEventDispatcher implements AdContext {
    /**
     * Ad volume in [0,1]; starts at 1.0 and is changed by setVolume or by a '_volume-changed'
     * event.
     */
    private float volume;
    private Activity hostActivity;
    private String userAgent;
    private List<View> viewList;
    /**
     * Set by the first call to the private submitRequest; every later call on this instance is
     * refused.
     */
    protected boolean requestSubmitted = false;
    private FrameLayout videoDisplay;
    /**
     * Static, so one logger object is shared by all instances; getLogger creates it lazily.
     */
    private static DefaultAdLogger sharedLogger;
    protected String screenSize;
    protected Location location;
    /**
     * Extensions still to load after the last parsed response, mapping a name to its URL, to the
     * name itself, or to '' for built-ins; built by collectExtensions.
     */
    private Map<String, String> extensionsToLoad;
    /**
     * Holds the parsed temporalSlots and displaySlots, extra parameters, and the content player
     * that pause, resume and video-state calls are forwarded to.
     */
    public CmpConsentHandler slotManager;
    public final int networkId;
    public final String sdkVersion;
    public KeyValueStore keyValueStore;
    public String serverUrl = "http://server.example";
    public String profileIdentifier = null;
    public String customProfileId = null;
    public String siteSectionIdentifier = null;
    public String videoAssetIdentifier = null;
    public double delayOffset;
    public final AdContextSettings settings;
    public final int platformId;
    /**
     * Collects site section, video asset, slot and key-value settings and renders the XML request
     * body in buildRequest.
     */
    public AnalyticsKey requestBuilder;
    public UrlBuilder urlBuilder;
    /**
     * Held as weak references, so registering here doesn't keep a listener alive; notifyListeners
     * skips cleared entries.
     */
    public List<WeakReference<AdEventListener>> eventListeners;
    /**
     * loadExtension and collectExtensions check this map to skip names already loaded; this class
     * reads it but doesn't add to it.
     */
    public Map<String, Extension> loadedExtensions;
    public List<ContentEntry> contentList;
    protected UrlLoader urlLoader = null;
    protected AdLogger logger;
    protected AdRequestConfig requestConfig = null;

    public AdContextImpl(AdContextSettings paramAdSettings) {
        volume = 1.0F;
        delayOffset = -1.0D;
        logger = AdLogger.create(this, true);
        logger.debug("new " + getClass().getName());
        settings = paramAdSettings;
        serverUrl = paramAdSettings.serverUrl;
        networkId = paramAdSettings.networkId;
        sdkVersion = paramAdSettings.sdkVersion();
        platformId = paramAdSettings.platformId();
        urlBuilder = new UrlBuilder(getSdkVersion());
        keyValueStore = new KeyValueStore();
        requestBuilder = new AnalyticsKey(this);
        slotManager = new CmpConsentHandler(this);
        contentList = new ArrayList();
        viewList = new ArrayList();
        // Provisional user agent without the app package; setHostActivity rebuilds it with the
        // package name and version code.
        userAgent = ("Mozilla/5.0 (" + buildUserAgent() + ") ExampleSdk/" + sdkVersion);
        eventListeners = new ArrayList();
        // Copied with Location's copy constructor, so later changes to the settings' location
        // object don't reach the request.
        location = (paramAdSettings.location != null ? new Location(paramAdSettings.location) : null);
        loadedExtensions = new HashMap();
        // Registered last, once logger and the other fields are set, because the listener reads
        // logger and writes volume.
        registerVolumeListener();
    }

    private void registerVolumeListener()
    {
        // Stores the new value in volume only; unlike setVolume, it doesn't pass the value on to
        // active content players.
        addEventListener("_volume-changed",
                new EventListener() {
                    @Override
                    public void onEvent(Event paramEvent) {
                        AdContextImpl.this.logger.debug("Received volume changed event with data " + paramEvent.getData());

                        // Called for its side effect: it creates sharedLogger if needed, so the
                        // volumeKey lookup on the next line has an object to call.
                        AdContextImpl.this.getLogger();
                        Object localObject = paramEvent.getData().get(AdContextImpl.sharedLogger.volumeKey());
                        // Only a Float is accepted; a Double, a String or a missing key leaves
                        // volume unchanged and is logged.
                        if ((localObject != null) && ((localObject instanceof Float)))
                            volume = ((Float)localObject).floatValue();
                        else
                            logger.debug("Could not update the volume, got object " + localObject);
                    }
                });
    }

    public FrameLayout getVideoDisplay()
    {
        return videoDisplay;
    }

    public String getUserAgent() {
        return userAgent;
    }

    @Override
    public void setActivityState2(AdConstants.ActivityState activityStateStr)
    {
        // Without a host activity the state is dropped entirely: no event, no cookie sync change
        // and no listener callback.
        if (hostActivity == null)
        {
            logger.debug("setActivityState(" + activityStateStr + ") dismissed since hostActivity is null");
            return;
        }
        this.logger.debug("setActivityState(" + activityStateStr + ")");
        // Only PAUSED and RESUMED are broadcast as 'activityStateChanged', with the enum's state
        // string under 'activityState'.
        if ((activityStateStr == AdConstants.ActivityState.PAUSED) || (activityStateStr == AdConstants.ActivityState.RESUMED)) {
            HashMap data = new HashMap();
            data.put("activityState", activityStateStr.state);
            dispatchEvent(new AdEvent("activityStateChanged", data));
        }
        switch (activityStateStr) {
            default:
                // only pause and resume are passed on to the listeners
                return;
            case PAUSED:
                CookieSyncManager.getInstance().stopSync();
                // When the activity is finishing, the active ad isn't paused: break leaves the
                // switch and only the listeners are told.
                if (hostActivity.isFinishing())
                {
                    this.logger.debug("The activity will be destroyed.");
                    break;
                            }
                this.logger.debug("It is going to pause active ad.");
                // Pauses only the first active temporal slot that has a content player; the inner
                // break ends the while loop, not the switch.
                Iterator localIterator2 = this.slotManager.temporalSlots.iterator();
                while (localIterator2.hasNext()) {
                    TemporalSlot slot = (TemporalSlot)localIterator2.next();
                    if (slot.isActive()) {
                        ContentPlayer localContentPlayer = slot.contentPlayer;
                        if (localContentPlayer != null) {
                            localContentPlayer.pause();
                            break;
                        }
                    }
                }
                break;
            case RESUMED:
                CookieSyncManager.getInstance().startSync();
                // Mirrors the PAUSED case: only the first active slot with a content player is
                // resumed.
                Iterator localIterator1 = this.slotManager.temporalSlots.iterator();
                while (localIterator1.hasNext()) {
                    TemporalSlot slot = 	(TemporalSlot)localIterator1.next();
                    if (slot.isActive()) {
                        ContentPlayer localContentPlayer = slot.contentPlayer;
                        if (localContentPlayer != null) {
                            localContentPlayer.resume();
                            break;
                        }
                    }
                }
        }

        // Reached for PAUSED and RESUMED only, because the default branch returns; each weakly
        // held AdEventListener still alive gets the state.
        notifyListeners(activityStateStr);
    }

    @Override
    public List<AdSlot> getActiveSlots()
    {
        // Despite the name, slot activity isn't checked: every temporal slot except pause-midroll
        // slots is returned, and display slots never are.
        ArrayList activeSlots = new ArrayList();
        Iterator i = slotManager.temporalSlots.iterator();
        while (i.hasNext()) {
            TemporalSlot slot = (TemporalSlot)i.next();
            if (slot.getSlotType() != AdConstants.SlotType.PAUSE_MIDROLL)
            {
                activeSlots.add(slot);
            }
        }
        return activeSlots;
    }

    public String getSdkVersion()
    {
        return sdkVersion;
    }

    @Override
    public void dispatchEvent(final Event event)
    {
        // Before setHostActivity, or after dispose clears the activity, events are delivered
        // synchronously on the calling thread.
        if (this.hostActivity == null)
        {
            logger.warn("The activity is not registered yet. The dispatchEvent will be done on current thread.");
        }
        else
        {
            // With an activity set, an event raised on a background thread, such as the local-file
            // request thread, is posted to the main looper and delivered later; on the main thread
            // it is delivered at once.
            if (Looper.myLooper() != Looper.getMainLooper())
            {
                this.logger.warn("Need re-dispatchEvent " + event.getType() + " on main UI thread.");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        AdContextImpl.super.dispatchEvent(event);
                    }
                });
                return;
            }
        }
        super.dispatchEvent(event);
    }

    public void loadExtension(String extensionName)
    {
        this.logger.debug("loadExtension: " + extensionName);
        boolean successFlag = false;

        // A name already in loadedExtensions is ignored and no event is sent.
        if (!loadedExtensions.containsKey(extensionName))
        {
        String description = null;
            try {
                // A successful load, a null instance and each of the three caught exceptions all
                // end in one 'extensionLoaded' event below, with the exception message as the
                // failure text.
                Extension extension = ExtensionLoader.load(extensionName, this);
                if (extension != null)
                {
                    successFlag = true;
                    description = "load successful";
                }
                else {
                    description = "can not get a instance for " + extensionName;
                }
            }
            catch (ClassNotFoundException localClassNotFoundException) {
                description = localClassNotFoundException.getMessage();
                this.logger.warn("could not load extension " + extensionName + " , please check package name");
            } catch (IllegalAccessException localIllegalAccessException) {
                description = localIllegalAccessException.getMessage();
            }
            catch (InstantiationException localInstantiationException)
            {
                description = localInstantiationException.getMessage();
            }
            notifyExtensionLoaded(successFlag, description, extensionName);

        }
        else
        {
            this.logger.info("already have extension " + extensionName + " loaded before, ignore the action");
        }
    }


    /**
     * Values are strings ('true'), the same shape as the failure maps built in the request paths.
     */
    protected void notifyRequestSucceeded() {
        HashMap localHashMap = new HashMap();
        localHashMap.put("message", "request succeeded");
        localHashMap.put("success", "true");
        dispatchEvent(new AdEvent("requestComplete", localHashMap));
    }

    public void notifyExtensionLoaded(boolean outcome, String result, String name)
    {
        HashMap localHashMap = new HashMap();
        localHashMap.put("moduleName", name);
        // On success the caller's detail text is replaced by a fixed message; result is reported
        // only on failure.
        if (outcome)
        {
            localHashMap.put("message", "extension loaded");
            localHashMap.put("success", "true");
        } else {
            localHashMap.put("message", result);
            localHashMap.put("success", "false");
        }
        dispatchEvent(new AdEvent("extensionLoaded", localHashMap));
    }

    /**
     * Forwards to the slot manager's current content player, which setVideoState(COMPLETED)
     * replaces with a NullContentPlayer.
     */
    public void requestContentPause2(AdSlotBase slot)
    {
        logger.debug("requestContentPause(slot=" + slot + ")");
        slotManager.contentPlayer.pauseForSlot(slot);
    }

    public void requestContentResume2(AdSlotBase slot)
    {
        logger.debug("requestContentResume(slot=" + slot + ")");
        slotManager.contentPlayer.resumeForSlot(slot);
    }

    public Activity getHostActivity()
    {
        return hostActivity;
    }

    public void requestTimelinePause(AdSlotBase paramAdSlotBase)
    {
        logger.debug("requestTimelineToPauseBySlot(slot=" + paramAdSlotBase + ")");
        // Pauses the main content first, then every other non-pause-midroll temporal slot;
        // matching is by slot id, so the requesting slot keeps playing.
        requestContentPause2(paramAdSlotBase);
        Iterator i = getActiveSlots().iterator();
        while (i.hasNext()) {
            AdSlot slot = (AdSlot)i.next();
            if (!slot.getSlotId().equals(paramAdSlotBase.getSlotId()))
            {
                slot.pause();
            }
        }


        // getActiveSlots leaves pause-midroll slots out, so they are paused in a second pass,
        // including the requesting slot if it is one.
        i = getSlots(AdConstants.SlotType.PAUSE_MIDROLL).iterator();
    while (i.hasNext()) {
        AdSlot localAdSlot2 = (AdSlot)i.next();
        localAdSlot2.pause();
    }
    }

    @Override
    public void submitRequest(AdRequestConfig paramAdRequestConfig, double paramDouble)
    {
        // A null configuration is only logged; requestSubmitted stays false, so a later call with
        // a valid configuration can still go through.
        if (paramAdRequestConfig == null)
        {
            this.logger.info("Request configuration is null. Cannot submit the ad request.");
            return;
        }

        // The configuration's server URL replaces the one from the settings; a value without a
        // scheme puts the private submitRequest into local-file mode.
        serverUrl = paramAdRequestConfig.getServerUrl();
        this.requestConfig = paramAdRequestConfig;
        applyConfiguration(paramAdRequestConfig);
        // paramDouble becomes the load delay, and the second argument is 0, so in the private
        // method l is 0: the HTTP timeout is 0 and the file thread doesn't sleep.
        submitRequest(paramDouble, 0);
    }

    public void requestTimelineResume(AdSlotBase paramAdSlotBase)
    {
        logger.debug("requestTimelineToResumeBySlot(slot=" + paramAdSlotBase + ")");
        // Same order as requestTimelinePause: content first, then the other slots by id, then all
        // pause-midroll slots.
        requestContentResume2(paramAdSlotBase);
        Iterator i = getActiveSlots().iterator();
        while (i.hasNext()) {
            AdSlot slot = (AdSlot)i.next();
            if (!slot.getSlotId().equals(paramAdSlotBase.getSlotId())) {
                    slot.resume();
            }
        }
        i = getSlots(AdConstants.SlotType.PAUSE_MIDROLL).iterator();
        while (i.hasNext()) {
            AdSlot slot = (AdSlot)i.next();
            slot.resume();
        }
    }

    protected void applyConfiguration(AdRequestConfig requestConfig)
    {
        // Writes into requestBuilder and keyValueStore in a fixed order: identifiers, site section
        // and video asset, slots, key-values, player size, parameters, then the derived flags at
        // the end.
        applyProfile(requestConfig);
        applySiteSection(requestConfig.getSiteSectionConfig());
        applyVideoAsset(requestConfig.getVideoAssetConfig());

        Iterator localIterator1 = requestConfig.getTemporalSlotConfigs().iterator();
        while (localIterator1.hasNext()) {
            TemporalSlotConfig slot = (TemporalSlotConfig)localIterator1.next();
            applyTemporalSlot(slot);
        }



        localIterator1 = requestConfig.getSpatialSlotConfigs().iterator();
        while (localIterator1.hasNext()) {
            SpatialSlotConfig slot =(SpatialSlotConfig)localIterator1.next();
            applySpatialSlot(slot);
        }

        localIterator1 = requestConfig.getKeyValueConfigs().iterator();
        while (localIterator1.hasNext()) {
            KeyValueConfig keyValue = (KeyValueConfig)localIterator1.next();
            this.requestBuilder.setParameter(keyValue.getKey(), keyValue.getValue());
        }
        localIterator1 = requestConfig.getTargeting().getKeyValues(getHostActivity()).iterator();

        while (localIterator1.hasNext()) {
            KeyValueConfig keyValue = (KeyValueConfig)localIterator1.next();
            // Each targeting key is removed before being set again, which clears whatever the
            // plain key-value list stored under the same key.
            this.requestBuilder.removeParameter(keyValue.getKey());
            this.requestBuilder.setParameter(keyValue.getKey(), keyValue.getValue());
        }


        // Player size is sent only when both dimensions are positive, converted with
        // DisplayUtils.dpToPixels; this branch reads the host activity's application context.
        if ((requestConfig.getPlayerSize().getWidth() > 0) && (requestConfig.getPlayerSize().getHeight() > 0))
        {
            int i = DisplayUtils.dpToPixels(getHostActivity().getApplicationContext(), requestConfig.getPlayerSize().getWidth());
            int j = DisplayUtils.dpToPixels(getHostActivity().getApplicationContext(), requestConfig.getPlayerSize().getHeight());
            this.requestBuilder.setParameter("_fw_player_width", String.valueOf(i));
            this.requestBuilder.setParameter("_fw_player_height", String.valueOf(j));
        }

        // Parameter configs go into keyValueStore, not requestBuilder, as key and value pairs.
        localIterator1 = requestConfig.getParameterConfigs().iterator();
        while (localIterator1.hasNext()) {
            ParameterConfig paramConfig = (ParameterConfig)localIterator1.next();
            keyValueStore.put(paramConfig.getKey(), paramConfig.getValue());
        }

        // prepare() runs after all the values above have been read from the config and before the
        // custom id, time position and delay are read.
        requestConfig.prepare();
        this.requestBuilder.setCustomId(requestConfig.getCustomId());


        // A time position or delay of zero or less leaves the builder's value untouched.
        if (requestConfig.getTimePosition() > 0) {
            this.requestBuilder.setSlotTimePosition(requestConfig.getTimePosition());
        }

        if ((requestConfig.getVideoAssetConfig() != null) && (requestConfig.getVideoAssetConfig().getDelay() > 0.0)) {
            this.requestBuilder.setDelayOffset(requestConfig.getVideoAssetConfig().getDelay());
        }


        // A skipsAdSelection value of ON is turned OFF for this request; OFF or an unset key is
        // left as is.
        if (this.keyValueStore.get("skipsAdSelection") == AdConstants.ToggleState.ON) {
            this.keyValueStore.put("skipsAdSelection", AdConstants.ToggleState.OFF);
        }


        // A video callback URL is asked for at most once per content video: needsVideoCallback
        // must hold, recordVideoView must not be ON, and videoCallbackUrlRequested must still be
        // false. setVideoState(COMPLETED) clears that flag; every other case writes OFF.
        if ((this.requestBuilder.needsVideoCallback()) && (this.keyValueStore.get("recordVideoView") != AdConstants.ToggleState.ON) && (!this.requestBuilder.videoCallbackUrlRequested)) {
            this.requestBuilder.videoCallbackUrlRequested = true;
            this.keyValueStore.put("requiresVideoCallbackUrl", AdConstants.ToggleState.ON);
        } else {
            this.keyValueStore.put("requiresVideoCallbackUrl", AdConstants.ToggleState.OFF);
        }
    }

    public String[] getSlotUrls(String slotName) {
        return this.requestBuilder.getUrls(slotName);
    }

    @Override
    public void dispose()
    {
        this.logger.debug("dispose");
        // The listeners registered on this dispatcher are cleared before any slot is stopped
        // below.
        clearListeners();

        // The loader's listeners are cleared and the reference dropped, so loadCompleteListener
        // and loadErrorListener are detached from it.
        if (this.urlLoader != null) {
            this.urlLoader.clearListeners();
            this.urlLoader = null;
        }

        if (this.eventListeners != null) {
            this.eventListeners.clear();
        }

        Iterator i = this.slotManager.displaySlots.iterator();
        while (i.hasNext()) {
            StoppableSlot slot = (StoppableSlot)i.next();
            slot.stop();
        }

        i = this.slotManager.temporalSlots.iterator();
        while (i.hasNext()) {
            TemporalSlot slot = (TemporalSlot)i.next();
            // A temporal slot is stopped only if it is playable or active; display slots above are
            // stopped unconditionally.
            if ((slot.isPlayable()) || (slot.isActive())) {
                slot.stop();
            }

        }

        // After this, dispatchEvent delivers on the calling thread and setActivityState2 ignores
        // state changes.
        this.hostActivity = null;
        this.videoDisplay = null;


        // Extension unloading comes last, after every slot has been stopped.
        ExtensionLoader.unload(this);


    }

    @Override
    public AdConstants getLogger()
    {
        // Created on the first call and then shared by all instances; the volume listener calls
        // this so that volumeKey can be read.
        if (sharedLogger == null)
        {
            sharedLogger = new DefaultAdLogger();
        }

        return sharedLogger;
    }

    @Override
    public AdSlot getSlot(String paramString)
    {
        return slotManager.getSlot(paramString);
    }

    @Override
    public Object getParameter(String paramString)
    {
        Object localObject = null;
        ArrayList localArrayList = new ArrayList();
        // Lookup order sets precedence: settings parameters, then slot-manager parameters, then
        // request parameters. The first non-null value wins, and null means none of the three maps
        // has the key.
        localArrayList.add(requestBuilder.settingsParameters);
        localArrayList.add(slotManager.parameters);
        localArrayList.add(requestBuilder.requestParameters);
        Iterator localIterator = localArrayList.iterator();
        while (localIterator.hasNext()) {
            Map localMap = (Map)localIterator.next();
            localObject = localMap.get(paramString);
            if (localObject != null)
            {
                break;
            }
        }


        return localObject;
    }

    @Override
    public void setHostActivity(Activity paramActivity)
    {
        // A null activity is ignored, so this can't clear the current activity; dispose does that.
        if (paramActivity == null)
            return;

        AdLogger.attach(paramActivity);
        hostActivity = paramActivity;
        String str1 = "unknown";
        try {
            String str2 = paramActivity.getPackageName();
            // Flag 0 asks for basic PackageInfo; only versionCode is used.
            PackageInfo localPackageInfo = paramActivity.getPackageManager().getPackageInfo(str2, 0);
            str1 = String.valueOf(localPackageInfo.versionCode);
        }
        catch (PackageManager.NameNotFoundException localNameNotFoundException)
        {
            // the version stays "unknown"
        }
        // Yields e.g. 'Mozilla/5.0 (Android <release>; en-us; <model> Build/<id>)
        // ExampleSdk/<sdkVersion>;com.example.app/42', ending in '/unknown' when the package
        // lookup failed.
        userAgent = "Mozilla/5.0 (" + buildUserAgent() + ") ExampleSdk/" + sdkVersion + ";" + paramActivity.getPackageName() + "/" + str1;
        logger.debug("UserAgent:" + userAgent);
    }

    @Override
    public void registerVideoDisplay2(FrameLayout paramFrameLayout)
    {
        videoDisplay = paramFrameLayout;
        // The slot restart and the width and height reads run later on the main thread; view sizes
        // read before layout are 0.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                // Starts content on the first active temporal slot that has a content player, then
                // stops looking.
                Iterator localIterator = slotManager.temporalSlots.iterator();
                while (localIterator.hasNext()) {
                    TemporalSlot slot = (TemporalSlot)localIterator.next();
                    if ((slot.isActive()) && (slot.contentPlayer != null))
                    {
                        slot.startContent();
                        break;
                    }
                }

                // Read again when the task runs, so null here can come from a null argument or
                // from dispose running before the posted task.
                if (videoDisplay != null)
                {
                    logger.info("registerVideoDisplay(" + String.valueOf(videoDisplay) + "), width: " + videoDisplay.getWidth() + ", height: " + videoDisplay.getHeight());
                }
                else
                {
                    logger.info("registerVideoDisplay: video display base is null");
                }
            }
        });
    }

    protected void addDevicePixelRatio()
    {
        // Needs a host activity. The density is formatted with at most two decimals, e.g. 1.5
        // gives '1.5' and 3.0 gives '3'.
        float f = getHostActivity().getApplicationContext().getResources().getDisplayMetrics().density;
        DecimalFormat localDecimalFormat = new DecimalFormat("0.##");
        requestBuilder.setParameter("_fw_dpr", localDecimalFormat.format(f));
    }

    protected void addLocation()
    {
        // Without a location no 'ltlg' parameter is sent. Four decimals each: 37.774929 and
        // -122.419416 give '37.7749,-122.4194'.
        if (location != null)
        {
            String str = String.format("%.4f,%.4f", new Object[] { Double.valueOf(location.getLatitude()), Double.valueOf(location.getLongitude()) });

            requestBuilder.setParameter("ltlg", str);
        }
    }

    void addListener(AdEventListener paramAdEventListener) {
        // Only a weak reference is kept, so the caller must hold the listener elsewhere or it may
        // be collected and then skipped.
        eventListeners.add(new WeakReference(paramAdEventListener));
    }

    protected HttpRequest buildRequest()
    {
        HttpRequest localHttpRequest = null;

        // Returns null with only a log line when networkId is -1 or serverUrl is null; the caller
        // then loads nothing.
        if ((networkId == -1) || (serverUrl == null))
        {
            logger.error("invalid networkId or serverUrl");
        }
        else {
            // Pixel ratio and location are added right before the XML is built, so they reflect
            // the activity and location at submit time.
            addDevicePixelRatio();
            addLocation();

            String str1 = null;
            try
            {
                str1 = requestBuilder.buildRequestXml();
            }
            catch (Exception localException)
            {
                logger.logException("Ad Request building failed with message: " + localException.getMessage(), localException);

                // The event carries the exception text as its data, and null is returned, so the
                // caller loads nothing.
                dispatchEvent(new AdEvent("requestComplete", localException.toString()));
                return null;
            }
            logger.debug("request is: " + str1);
            logger.debug("submitRequest: " + serverUrl);

            // Posted as text/xml with the current user agent, which includes the package only once
            // setHostActivity has run.
            localHttpRequest = new HttpRequest(serverUrl, userAgent);
            localHttpRequest.method = HttpRequest.RequestMethod.POST;
            localHttpRequest.contentType = "text/xml";
            localHttpRequest.body = str1;
        }

        return localHttpRequest;
    }

    private void notifyListeners(AdConstants.ActivityState paramString)
    {
        Iterator i = this.eventListeners.iterator();
        while (i.hasNext())
        {
            // Cleared references are skipped but stay in the list.
            AdEventListener listener = (AdEventListener)((WeakReference)i.next()).get();
            if (listener != null)
            {
                listener.onActivityStateChanged(paramString);
            }
        }
    }

    @Override
    public List<AdSlot> getSlots(AdConstants.SlotType paramSlotType)
    {
        List localList = new ArrayList();
        Iterator localIterator;
        // DISPLAY returns every display slot; any other type filters temporal slots by exact type,
        // so getSlots(PAUSE_MIDROLL) returns what getActiveSlots leaves out.
        if (paramSlotType == AdConstants.SlotType.DISPLAY)
        {
            localList.addAll(slotManager.displaySlots);

        }
        else
        {
            localIterator = slotManager.temporalSlots.iterator();
            while (localIterator.hasNext()) {
                TemporalSlot slot = (TemporalSlot)localIterator.next();
                if (paramSlotType == slot.getSlotType())
                {
                    localList.add(slot);
                }
            }
        }
        return localList;
    }

    public float getVolume()
    {
        return volume;
    }

    @Override
    public String toString()
    {
        return String.format("[AdContext hashCode:%s, networkId:%s, serverUrl:%s]", new Object[] { Integer.valueOf(hashCode()), Integer.valueOf(networkId), serverUrl });
    }

    @Override
    public void setVolume(float paramFloat)
    {
        logger.debug("set Ad Volume to " + paramFloat);
        // Values outside [0,1], e.g. 1.5 or -0.1, are rejected; 0 and 1 themselves are accepted.
        if ((paramFloat < 0.0F) || (paramFloat > 1.0F))
        {
            logger.warn("Invalid volume input: " + paramFloat + ". Volume is expected in the range of [0-1]");
            return;
        }

        // An unchanged value returns early, so no player is touched.
        if (paramFloat == volume)
        {
            logger.debug("Volume did not change, ignore");
            return;
        }

        volume = paramFloat;
        // Only the first slot with a content player gets the new volume, because the loop breaks
        // after it; volume itself is already stored for later reads.
        Iterator localIterator = getActiveSlots().iterator();
        while (localIterator.hasNext()) {
            AdSlotBase adSlotBase = (AdSlotBase)localIterator.next();
            ContentPlayer localContentPlayer = adSlotBase.contentPlayer;
            if (localContentPlayer != null)
            {
                localContentPlayer.setVolume(paramFloat);
                break;
            }
        }


    }

    protected HashMap<String, String> getAutoLoadExtensions2(String extensionName)
    {
        HashMap localHashMap = new HashMap();
        String str1 = null;

        Object localObject = getParameter(extensionName);
        if (localObject != null)
        {
            str1 = localObject.toString();
            String[] arrayOfString = str1.split(",");
            for (int i = 0; i < arrayOfString.length; i++)
            {
                String str2 = arrayOfString[i].trim();
                if (!str2.equals(""))
                {
                    if ((str2.startsWith("http")) || (str2.startsWith("https")))
                    {
                        String str3 = null;
                        if (str2.lastIndexOf(".") > str2.lastIndexOf("/"))
                        {
                            str3 = str2.substring(str2.lastIndexOf("/") + 1, str2.lastIndexOf("."));
                        }
                        if (str3 != null)
                        {
                            this.logger.debug("getAutoLoadExtensions() add extension, name:" + str3 + " url:" + str2);
                            localHashMap.put(str3, str2);
                        }
                    }
                    else
                    {
                        // A non-URL entry maps to itself; a repeated name keeps the later value.
                        this.logger.debug("getAutoLoadExtensions() add extension, name: " + str2);
                        localHashMap.put(str2, str2);
                    }
                }
            }
        }

        return localHashMap;
    }

    @Override
    public void setVideoState(AdConstants.VideoState paramVideoState)
    {
        this.logger.info("setVideoState " + paramVideoState);
        // PLAYING plays, PAUSED and STOPPED both pause, and COMPLETED stops; any other state is
        // only logged.
        if (paramVideoState == AdConstants.VideoState.PLAYING)
            this.slotManager.contentPlayer.play();
            else if ((paramVideoState == AdConstants.VideoState.PAUSED) || (paramVideoState == AdConstants.VideoState.STOPPED))
            this.slotManager.contentPlayer.pause();
            else if (paramVideoState == AdConstants.VideoState.COMPLETED)
        {
            // On completion the player is stopped and the callback flag is cleared, so the next
            // applyConfiguration may request a callback URL again. The slot manager then gets a
            // NullContentPlayer, which later pause and resume calls reach.
            this.slotManager.contentPlayer.stop();
            this.requestBuilder.videoCallbackUrlRequested = false;
            this.slotManager.contentPlayer = new NullContentPlayer(this);
        }
    }

    private void logResponse(String responseText)
    {
        ArrayList fragmentList = new ArrayList();
        // The body is logged as a header line followed by one debug line per 4000-character piece.
        splitLongMessage(responseText, fragmentList);

        this.logger.debug("got response: ");
        Iterator i = fragmentList.iterator();
        while (i.hasNext()) {
            String localS = (String)i.next();
            this.logger.debug(localS);
        }
    }

    private void applyProfile(AdRequestConfig requestConfig)
    {
        logger.debug("setProfileWithConfiguration " + requestConfig.getProfileId() + " " + requestConfig.getVideoAssetId() + " " + requestConfig
                .getSiteSectionId() + " " + requestConfig.getVideoAssetId());

        profileIdentifier = requestConfig.getProfileId();
        // An empty or null custom profile id falls back to the profile id.
        if ((requestConfig.getCustomProfileId() != null) && (requestConfig.getCustomProfileId().length() > 0))
            customProfileId = requestConfig.getCustomProfileId();
        else
            customProfileId = requestConfig.getProfileId();
        // Both identifiers start from getDefaultId and are replaced only by a non-empty specific
        // id; StringUtils.isEmpty treats null and '' alike.
        videoAssetIdentifier = requestConfig.getDefaultId();
        if (!StringUtils.isEmpty(requestConfig.getVideoAssetId())) {
            videoAssetIdentifier = requestConfig.getVideoAssetId();
        }
        siteSectionIdentifier = requestConfig.getDefaultId();
        if (!StringUtils.isEmpty(requestConfig.getSiteSectionId()))
            siteSectionIdentifier = requestConfig.getSiteSectionId();
    }

    private void applySiteSection(SiteSectionConfig siteSectionConfig)
    {
        // A null site section config leaves the builder's site section unset.
        if (siteSectionConfig == null) {
            return;
        }
        logger.debug("setSiteSectionWithConfiguration " + siteSectionConfig.getId() + " " + siteSectionConfig
                .getName() + " " + siteSectionConfig.getPageId() + " " + siteSectionConfig
                .getCategory() + " " + siteSectionConfig.getReferrer());

        AnalyticsKey localAnalyticsKey = requestBuilder;
        String category = siteSectionConfig.getCategory();
        // A null referrer becomes '' and any other is trimmed; id, name, page id and category pass
        // through unchanged.
        String referrer = siteSectionConfig.getReferrer() != null ? siteSectionConfig.getReferrer().trim() : "";
        localAnalyticsKey.setSiteSection(siteSectionConfig.getId(), siteSectionConfig.getName(), siteSectionConfig.getPageId(), category, referrer);
    }

    private void applyVideoAsset(VideoAssetConfig localVideoAssetConfig)
    {
        if (localVideoAssetConfig == null) {
            return;
        }
        logger.debug("setVideoAsset " + localVideoAssetConfig.getId() + " " + localVideoAssetConfig
                .getName() + " " + localVideoAssetConfig.getType() + " " + localVideoAssetConfig
                .getNetworkId() + " " + localVideoAssetConfig.getFallbackId() + " " + localVideoAssetConfig
                .getContentType() + " " + localVideoAssetConfig.getTitle() + " " + localVideoAssetConfig
                .getCustomId() + " " + localVideoAssetConfig.getProfileId());

        AnalyticsKey localAnalyticsKey = requestBuilder;
        // The config's custom id is trimmed, with null becoming '', and passed in the category
        // position of setVideoAsset.
        String category = localVideoAssetConfig.getCustomId() != null ? localVideoAssetConfig.getCustomId().trim() : "";
        localAnalyticsKey.setVideoAsset(localVideoAssetConfig.getId(), localVideoAssetConfig.getName(), localVideoAssetConfig.getType(), localVideoAssetConfig.getFallbackId(), localVideoAssetConfig.getContentType(), localVideoAssetConfig.getTitle(), category, localVideoAssetConfig.getProfileId(), localVideoAssetConfig.getNetworkId());

        // A duration of zero or less sends no duration.
        if (localVideoAssetConfig.getDuration() > 0.0) {
            requestBuilder.setVideoAssetDuration(localVideoAssetConfig.getDuration());
        }
    }

    private void splitLongMessage(String sourceString, ArrayList<String> splitStringsList)
    {
        // Splits recursively into 4000-character pieces: 9000 characters give 4000, 4000 and 1000,
        // while exactly 4000 characters or an empty string give one piece.
        if (sourceString.length() > 4000) {
            String localS1 = sourceString.substring(0, 4000);
            splitStringsList.add(localS1);
            String localS2 = sourceString.substring(4000);
            splitLongMessage(localS2, splitStringsList);
        } else {
            splitStringsList.add(sourceString);
        }
    }

    private void submitRequest(double paramDouble1, double paramDouble2)
    {
         // paramDouble2 is in seconds and becomes milliseconds, e.g. 2.5 gives 2500; it is used as
         // the file thread's sleep and the HTTP timeout.
         long l = (long)(paramDouble2 * 1000.0D);

        // Checked and set before any work, so a second call on this instance is refused even if
        // the first one failed.
        if (requestSubmitted)
        {
            this.logger.warn("Each AdContext instance can only submit ad request once.");
            return;
        }

        requestSubmitted = true;

        // Dispatched before either mode starts, so listeners see it before any 'requestComplete'.
        dispatchEvent(new AdEvent("requestInitiated"));

        //判断是否远程请求模式
        if (!serverUrl.matches("^\\w+:.*"))
        {
            // Reached when serverUrl has no scheme prefix matching ^\w+:, e.g. '/sdcard/ads.xml'.
            // The file is parsed on a new thread and this method returns at once.
            this.logger.debug("submitRequest to local file: " + serverUrl);

            new Thread() {

                @Override
                public void run()
                {
                    HashMap data = new HashMap();
                    try
                    {
                        if (l > 0L)
                        {
                            Thread.sleep(l);
                        }

                        FileInputStream inputStream = new FileInputStream(new File(serverUrl));

                        try {
                            // The stream is closed in finally whether or not parsing throws.
                            slotManager.parseStream(inputStream);
                        } finally {
                            inputStream.close();
                        }

                        //开始构建Response报文的返回值
                        data.put("message", "request succeeded");
                        data.put("success", "true");
                        // Unlike the HTTP path, a local-file response loads no extensions before
                        // reporting success.
                        dispatchEvent(new AdEvent("requestComplete", data));

                    }
                    catch (FileNotFoundException localFileNotFoundException)
                    {
                        // Each failure produces one failed 'requestComplete' with the exception
                        // message; dispatchEvent posts it to the main thread when an activity is
                        // set.
                        data.put("message", "request failed: " + localFileNotFoundException.getMessage());
                        data.put("success", "false");
                        dispatchEvent(new AdEvent("requestComplete", data));
                        logger.logException("Ad Request failed while transacting with message: " + localFileNotFoundException.getMessage(), localFileNotFoundException);

                    }
                    catch (CmpConsentHandler.SlotException localSlotException1)
                    {
                        data.put("message", "request failed: " + localSlotException1.getMessage());
                        data.put("success", "false");
                        dispatchEvent(new AdEvent("requestComplete", data));
                        logger.logException("Ad Request failed while transacting with message: " + localSlotException1.getMessage(), localSlotException1);

                    }
                    catch (Throwable localThrowable)
                    {
                        // Throwable also covers an InterruptedException from the sleep, which the
                        // log text names, and any other parse error.
                        data.put("message", "request failed: " + localThrowable.getMessage());
                        data.put("success", "false");
                        dispatchEvent(new AdEvent("requestComplete", data));
                        logger.logException("Ad Request failed because of thread interruption", localThrowable);
                    }
                }
            }
                    .start();

            return;
        }

        // A null request means buildRequest already logged the problem, or dispatched a failure
        // for an XML build error; nothing is loaded then.
        HttpRequest httpRequest = buildRequest();
        //远程请求模式，开始构建Request报文
        if (httpRequest != null)
        {
            httpRequest.timeout = l;
            urlLoader = new UrlLoader();

            // Both listeners are registered before load starts, so the first result event the
            // loader raises reaches them.
            urlLoader.addEventListener("URLLoader.Load.Complete", loadCompleteListener);
            urlLoader.addEventListener("URLLoader.Load.Error", loadErrorListener);
            // A delay of zero or less loads immediately; a positive delay is passed unchanged to
            // loadWithDelay.
            if (paramDouble1 <= 0.0D)
            {
                //发起远程请求，返回后执行loadCompleteListener
                urlLoader.load(httpRequest);
            }
            else
            {
                urlLoader.loadWithDelay(httpRequest, paramDouble1);
            }
        }
    }

    private EventListener loadCompleteListener = new EventListener() {
        @Override
        public void onEvent(Event event) {

            // 解构httpResponse
            Map responseData = event.getData();
            String responseContent = (String)responseData.get("message");
            // Logged before parsing, so a body that fails to parse still appears in the log.
            logResponse(responseContent);

            //初始化response
            String statusMessage = null;
            HashMap data = new HashMap();
            try {
                //解析响应报文
                slotManager.parseResponse(responseContent);

            } catch (Throwable localD) {
                //解析失败，回传失败事件
                logger.logException("Ad response parsing failed with message: " + localD.getMessage(), localD);
                // Any Throwable from parsing ends the request with one failed 'requestComplete'
                // and no extension loading.
                statusMessage = localD.toString();
                data.put("message", "request failed: " + statusMessage);
                data.put("success", "false");
                AdContextImpl.this.dispatchEvent(new AdEvent("requestComplete", data));
                return;
            }

            // Extensions named in the autoload parameters, plus the built-in ones, are loaded one
            // by one, skipping names already loaded; each sends its own 'extensionLoaded' event
            // before the success event below.
            extensionsToLoad = collectExtensions();
            if (!extensionsToLoad.isEmpty())
            {
                for (String extension : extensionsToLoad.keySet()) {
                    loadExtension(extension);
                }
            }

            // Success is reported only after every extension load attempt has returned.
            notifyRequestSucceeded();
        }
    };


    private EventListener loadErrorListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            // A loader error becomes a failed 'requestComplete' carrying the loader's message.
            String str = (String)event.getData().get("message");
            logger.debug("request failed: " + str);
            Map data = new HashMap();
            data.put("message", "request failed: " + str);
            data.put("success", "false");
            dispatchEvent(new AdEvent("requestComplete", data));
        }
    };


    private void applyTemporalSlot(TemporalSlotConfig slotConfig)
    {
        // The config fields are passed straight through; no defaults or checks are applied here,
        // nor in applySpatialSlot below.
        requestBuilder.setTemporalSlot(slotConfig.getId(), slotConfig.getCustomId(), slotConfig.getTimePosition(), slotConfig.getSlotType(), slotConfig.getTimeType(), slotConfig.getPattern(), slotConfig.getBaseUrl(), slotConfig.getAdFallback(), slotConfig.getWidth(), slotConfig.getHeight());
    }

    private void applySpatialSlot(SpatialSlotConfig slotConfig)
    {
        requestBuilder.setSpatialSlot(slotConfig.getId(), slotConfig.getCustomId(), slotConfig.getType(), slotConfig.getX(), slotConfig.getY(), slotConfig.getWidth(), slotConfig.getName(), slotConfig.getBase(), slotConfig.getHeight(), slotConfig.getOptions());
    }

    private String buildUserAgent()
    {
        Locale localLocale = Locale.getDefault();
        StringBuffer localStringBuffer1 = new StringBuffer();
        String str1 = Build.VERSION.RELEASE;
        // An empty release string falls back to '1.0'.
        localStringBuffer1.append(str1.length() > 0 ? str1 : "1.0");
        localStringBuffer1.append("; ");

        String localObject = localLocale.getLanguage();
        if (localObject != null) {
            // Language and country are lowercased and joined by '-', so en and US give 'en-us'.
            localStringBuffer1.append(((String)localObject).toLowerCase());
            String str2 = localLocale.getCountry();
            if (str2 != null) {
                localStringBuffer1.append("-");
                localStringBuffer1.append(str2.toLowerCase());
            }
        }
        else {
            localStringBuffer1.append("en");
        }
        // The model is appended only on release builds, where CODENAME is 'REL'.
        if ("REL".equals(Build.VERSION.CODENAME)) {
            String str2 = Build.MODEL;
            if (str2.length() > 0) {
                localStringBuffer1.append("; ");
                localStringBuffer1.append(str2);
            }
        }
        String str2 = Build.ID;
        if (str2.length() > 0) {
            localStringBuffer1.append(" Build/");
            localStringBuffer1.append(str2);
        }
        StringBuffer localStringBuffer2 = localStringBuffer1;

        // The result looks like 'Android <release>; en-us; <model> Build/<id>'; the callers wrap
        // it in the 'Mozilla/5.0 (...)' prefix.
        String str3 = String.format("Android %s", new Object[] { localStringBuffer2 });
        return str3;
    }

    private Map<String, String> collectExtensions()
    {
        ConcurrentHashMap extensionsMap = new ConcurrentHashMap();
        // The internal list is merged second, so its value wins for a name in both lists; built-in
        // extensions are added with an empty value and override either list.
        extensionsMap.putAll(getAutoLoadExtensions2("autoloadExtensions"));
        extensionsMap.putAll(getAutoLoadExtensions2("autoloadExtensionsInternal"));
        for (String builtInExtensionClass : ExtensionLoader.builtInExtensions) {
            extensionsMap.put(builtInExtensionClass, "");
        }

        // The loop runs over a copy of the key set and removes loaded names from the map itself.
        HashSet<String> extensionSet = new HashSet<String>(extensionsMap.keySet());
        HashSet<String> loadedKeys =  extensionSet;
        for (String  extension : loadedKeys) {
            boolean isLoaded = loadedExtensions.containsKey(extension);
            if (isLoaded) {
                this.logger.debug("remove extension(" + extension + ") since it has been loaded");
                extensionsMap.remove(extension);
            }
        }

        // Returns the ConcurrentHashMap itself, which loadCompleteListener keeps as
        // extensionsToLoad.
        return extensionsMap;
    }

    protected String getScreenSize()
    {
        // Computed once from the default display on the first call, then cached, so the first call
        // needs a host activity; the result is 'width,height', e.g. '1080,1920'.
        if (screenSize == null) {
            Display localDisplay = ((WindowManager)hostActivity.getSystemService("window")).getDefaultDisplay();
            int i = localDisplay.getWidth();
            int j = localDisplay.getHeight();
            screenSize = String.format("%d,%d", new Object[] { Integer.valueOf(i), Integer.valueOf(j) });
        }
        return screenSize;
    }

}
