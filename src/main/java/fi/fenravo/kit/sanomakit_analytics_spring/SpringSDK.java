package fi.fenravo.kit.sanomakit_analytics_spring;

import springanalytics.sdk.client.SpringClient;

import android.content.Context;
import android.util.Log;

import fi.fenravo.kit.sanomakit_analytics_base.backend.Backend;
import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendBase;
import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendType;
import fi.fenravo.kit.sanomakit_analytics_base.events.AppEvent;
import fi.fenravo.kit.sanomakit_analytics_base.events.ArticleView;
import fi.fenravo.kit.sanomakit_analytics_base.events.ContentView;
import fi.fenravo.kit.sanomakit_analytics_base.events.Event;
import fi.fenravo.kit.sanomakit_analytics_base.events.OtherContentView;
import fi.fenravo.kit.sanomakit_analytics_base.events.SectionView;
import fi.fenravo.kit.sanomakit_base.FenravoKit;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * SpringSDK is a backend for FenravoKit Analytics that sends the events to Spring Analytics server.
 * Compared to {@link Spring}, the SpringSDK doesn't use the HTTP requests directly but the SDK. SpringSDK also
 * reports {@link AppEvent} launches.
 * <p/>
 * Create a spring with desired parameters by using the available {@link SpringSDK.Builder},
 * or read its configuration from a properties file with {@link #initializeFromConfigFile(Context)}.
 */
public class SpringSDK extends BackendBase implements Backend {

    private static final String LOG_TAG = "KIT.SpringSDK";

    /**
     * Created in initializeSelf(); sendData() calls it, so one of the initializing paths must run
     * first.
     */
    private SpringClient spring;
    /**
     * False selects the first hierarchy entry, true the last.
     */
    private boolean useLastSection = false;

    /**
     * Constructor for Spring instance to be read from Config file.
     */
    public SpringSDK() {
        super(BackendType.SPRING_SDK.getDefaultPropertyName());
    }

    /**
     * @param configPropertiesName Properties file name for configuring Spring SDK
     */
    public SpringSDK(String configPropertiesName) {
        super(configPropertiesName);
    }

    /**
     * Constructor
     *
     * @param context           Application context
     * @param site              The site identification string
     * @param application       The application identification string
     * @param useLastSection    Whether should the last section used or the first section
     * @param strictModeValue   Strict mode value
     */
    private SpringSDK(Context context, String site, String application, boolean useLastSection, boolean strictModeValue) {
        super(BackendType.SPRING_SDK.getDefaultPropertyName());
        initializeSelf(context, site, application, useLastSection, strictModeValue);
    }

    @Override
    public BackendType getBackendType() {
        return BackendType.SPRING_SDK;
    }

    private void initializeSelf(Context context, String site, String application, boolean useLastSection, boolean strictModeValue) {
        this.useLastSection = useLastSection;

        // The client gets the application context rather than the context passed in. The passed
        // context must be non-null.
        spring = new SpringClient(
                site,
                application,
                context.getApplicationContext()
        );

        // Client debug output follows the global FenravoKit debug flag.
        spring.setDebugMode(FenravoKit.DEBUG);

        this.setStrictMode(strictModeValue);

        log(LOG_TAG, "Spring SDK initialized successfully with:");
        log(LOG_TAG, "\tSite: " + site);
        log(LOG_TAG, "\tApplication: " + application);
        log(LOG_TAG, "\tUse last section: " + useLastSection);
        log(LOG_TAG, "\tStrict mode: " + strictModeValue);
    }

    @Override
    public Backend initializeFromConfigFile(Context context) throws Backend.BackEndInitializationException {
        Properties p = this.getProperties(context);
        if (p == null) {
            throw new BackEndInitializationException(this.propertiesFileName + " could not be found.");
        }

        initializeSelf(
                context,
                p.getProperty("site"),
                p.getProperty("application"),
                Boolean.parseBoolean(p.getProperty("use.last.section", "false")),
                false
        );
        return this;
    }

    @Override
    public void sendData(Event event) {
        if(!shouldSendEventToBackend(event)) {
            return;
        }

        // Non-content events, such as AppEvent, skip these checks and go on to createSection().
        if (event instanceof ContentView) {
            ContentView contentView = (ContentView) event;
            if (contentView.isIgnoreSpring()) return;
            // Process only entering content screen
            if (contentView.getEventType() != ContentView.ViewEventType.Appear) return;
        }

        String section = createSection(event);
        // Null means there is nothing more to send. That covers an unknown event type, an AppEvent
        // (a launch has already been sent inside createSection), and a view with no section
        // hierarchy.
        if (section == null) return;
        section = tidySection(section);

        // Check if section empty
        if (section.trim().equals("")) {
            Log.w(LOG_TAG, "section is empty, using 'other'");
            section = "other";
        }

        // Build a map of information, data fields are not used
        Map<String, Object> data = new HashMap<>();
        // The section travels under key "ac". The launch marker in createSection() uses the same
        // key.
        data.put("ac", section);
        spring.sendEvent(data);
    }

    private String createSection(Event event) {
        // Create section based on event type
        // If this is AppEvent and has AppEventType.Launch then we should register that the app was started
        if (event instanceof ArticleView) {
            return getSectionFromEvent((ArticleView) event);

        } else if (event instanceof SectionView) {
            return getSectionFromEvent((SectionView) event);

        } else if (event instanceof OtherContentView) {
            return "other";
        } else if (event instanceof AppEvent && ((AppEvent) event).getAppEventType() == AppEvent.AppEventType.Launch) {
            Map<String, Object> data = new HashMap<>();
            data.put("ac", "spring.STARTED");
            spring.sendEvent(data);
        }
        return null;
    }

    private String getSectionFromEvent(ContentView contentView) {
        if (contentView == null || contentView.getSectionHierarchy() == null || contentView.getSectionHierarchy().length == 0) {
            return null;
        }
        // For the hierarchy ["Uutiset", "Kotimaa"], the first entry gives "Uutiset" and the last
        // gives "Kotimaa".
        int sectionIndex = useLastSection ? contentView.getSectionHierarchy().length - 1 : 0;
        return contentView.getSectionHierarchy()[sectionIndex];
    }

    private String tidySection(String section) {
        // Unlike Spring, spaces are removed rather than turned into underscores, and hyphens are
        // kept. For example, "Koti & Äiti/Ruoka" becomes "koti-aiti-ruoka".
        return section.toLowerCase().replaceAll("ä", "a")
                .replaceAll("ö", "o")
                .replaceAll("å", "a")
                .replaceAll("&", "-")
                .replaceAll(" ", "")
                .replaceAll("/", "-");
    }

    /**
     * Unset strings stay null and unset flags stay false. build() checks nothing, and the context
     * must be non-null.
     */
    public static class Builder {

        private Context context;
        private String site, application;
        private boolean useLastSection, strictMode;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setSite(String site) {
            this.site = site;
            return this;
        }

        public Builder setApplication(String application) {
            this.application = application;
            return this;
        }

        public Builder setUseLastSection(boolean useLastSection) {
            this.useLastSection = useLastSection;
            return this;
        }

        /**
         * @param strictMode Strict mode value
         * @return {@link SpringSDK.Builder}
         */
        public Builder setStrictMode(boolean strictMode) {
            this.strictMode = strictMode;
            return this;
        }

        public SpringSDK build() {
            return new SpringSDK(context, site, application, useLastSection, strictMode);
        }

    }


}
