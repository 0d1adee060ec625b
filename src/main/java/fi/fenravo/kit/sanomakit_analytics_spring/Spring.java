package fi.fenravo.kit.sanomakit_analytics_spring;

import android.content.Context;

import fi.fenravo.kit.sanomakit_analytics_base.backend.Backend;
import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendBase;
import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendType;
import fi.fenravo.kit.sanomakit_analytics_base.events.ArticleView;
import fi.fenravo.kit.sanomakit_analytics_base.events.ContentView;
import fi.fenravo.kit.sanomakit_analytics_base.events.Event;
import fi.fenravo.kit.sanomakit_analytics_base.events.OtherContentView;
import fi.fenravo.kit.sanomakit_analytics_base.events.SectionView;
import fi.fenravo.kit.sanomakit_base.SKLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Properties;

import okhttp3.Request;

/**
 * Spring is a backend for FenravoKit Analytics that sends the events to a Spring Analytics server
 * over HTTP.
 * <p>
 * Create a spring with desired parameters by using the available {@link Builder},
 * or read its configuration from a properties file with {@link #initializeFromConfigFile(Context)}.
 * <p>
 * Only {@link ContentView} events of type {@link ContentView.ViewEventType#Appear} are sent.
 */
public class Spring extends BackendBase implements Backend {

    /**
     * Comment: This backend never reads or writes fields named by this line's constant; it only
     * tags this class's log output.
     */
    private static final String LOG_TAG = "KIT.Spring";

    /**
     * Spring backend initialized variables.
     */
    private String baseUrl, sectionPrefix, sectionSuffix, domain;
    private boolean useOnlyPrefix;
    /**
     * Kept only to be handed to execute() with each request.
     */
    private Context context;

    /**
     * Empty constructor for creating Spring to be read from Config file.
     */
    public Spring() {
        super(BackendType.SPRING.getDefaultPropertyName());
    }

    /**
     * @param configPropertiesName Properties file name for configuring Spring
     */
    public Spring(String configPropertiesName) {
        super(configPropertiesName);
    }

    /**
     * Initialize Spring data with these parameters.
     *
     * @param context         Context for sending data
     * @param baseUrl         Base URL of the data collector
     * @param sectionPrefix   Prefix of the section to be sent
     * @param sectionSuffix   Suffix of the section to be sent
     * @param domain          Defines the source domain.
     * @param useOnlyPrefix   If only the given section prefix is used as the section name or also appended with 1st level section.
     * @param strictModeValue Strict mode value
     */
    private Spring(Context context,
                   String baseUrl,
                   String sectionPrefix,
                   String sectionSuffix,
                   String domain,
                   boolean useOnlyPrefix,
                   boolean strictModeValue) {
        super(BackendType.SPRING.getDefaultPropertyName());
        initializeSelf(context, baseUrl, sectionPrefix, sectionSuffix, domain, useOnlyPrefix, strictModeValue);
    }

    @Override
    public BackendType getBackendType() {
        return BackendType.SPRING;
    }

    private void initializeSelf(Context context, String baseUrl, String sectionPrefix, String sectionSuffix, String domain, boolean useOnlyPrefix, boolean strictModeValue) {
        this.context = context;
        this.baseUrl = baseUrl;
        this.sectionPrefix = sectionPrefix;
        this.sectionSuffix = sectionSuffix;
        this.domain = domain;
        this.useOnlyPrefix = useOnlyPrefix;
        this.setStrictMode(strictModeValue);

        log(LOG_TAG, "Spring initialized successfully with:");
        log(LOG_TAG, "\tBase URL: " + baseUrl);
        log(LOG_TAG, "\tSection prefix: " + sectionPrefix);
        log(LOG_TAG, "\tSection suffix: " + sectionSuffix);
        log(LOG_TAG, "\tDomain: " + domain);
        log(LOG_TAG, "\tUse only prefix: " + useOnlyPrefix);
        log(LOG_TAG, "\tStrict mode: " + strictModeValue);
    }

    @Override
    public Backend initializeFromConfigFile(Context context) throws Backend.BackEndInitializationException {
        Properties p = this.getProperties(context);
        if (p == null) {
            throw new Backend.BackEndInitializationException(propertiesFileName + " could not be found.");
        }

        // Keys missing from the file leave the matching field null, a missing use.only.prefix
        // reads as false, and strict mode is always off when configured from file.
        initializeSelf(
                context,
                p.getProperty("base.url"),
                p.getProperty("section.prefix"),
                p.getProperty("section.suffix"),
                p.getProperty("domain"),
                Boolean.parseBoolean(p.getProperty("use.only.prefix")),
                false
        );
        return this;
    }

    @Override
    public void sendData(Event event) {
        // Events the base class filters out are dropped before any type check.
        if(!shouldSendEventToBackend(event)) {
            return;
        }

        // Skip content views that opted out of Spring
        if (event instanceof ContentView && ((ContentView) event).isIgnoreSpring()) {
            return;
        }

        // Event types other than these three are silently ignored.
        if (event instanceof ArticleView) {
            processArticleView((ArticleView) event);
        } else if (event instanceof SectionView) {
            processSectionView((SectionView) event);
        } else if (event instanceof OtherContentView) {
            processOtherContentView((OtherContentView) event);
        }
    }

    private void processArticleView(ArticleView event) {
        // Only process entering view
        if (event.getEventType() != ContentView.ViewEventType.Appear) {
            return;
        }

        // Only the first-level hierarchy entry is used; a missing or empty hierarchy adds nothing.
        String section = sectionPrefix + (useOnlyPrefix || event.getSectionHierarchy() == null
                || event.getSectionHierarchy().length == 0 ? "" : event.getSectionHierarchy()[0]);
        sendData(section, constructUrl(event, domain), context);
    }

    private void processSectionView(SectionView event) {
        // Only process entering view
        if (event.getEventType() != ContentView.ViewEventType.Appear) {
            return;
        }

        String section = sectionPrefix + (useOnlyPrefix || event.getSectionHierarchy() == null
                || event.getSectionHierarchy().length == 0 ? "" : event.getSectionHierarchy()[0]);
        sendData(section, constructUrl(event, domain), context);
    }

    private void processOtherContentView(OtherContentView event) {
        // Only process entering view
        if (event.getEventType() != ContentView.ViewEventType.Appear) {
            return;
        }

        // Other content has no hierarchy to draw from, so the fixed name "other" takes the place
        // of the first-level section.
        String section = sectionPrefix + (useOnlyPrefix ? "" : "other");
        sendData(section, constructUrl(event, domain), context);
    }

    /**
     * Sends the actual data to spring
     *
     * @param section Section that is sent to spring, for example "lifestyle"
     * @param url     URL of the content
     */
    private void sendData(String section, String url, Context context) {
        // The suffix is added after prefix and section, and only when it is set.
        if (sectionSuffix != null) {
            section = section + sectionSuffix;
        }

        // encode url
        String encodedUrl = encodeUrl(url);

        // Lowercasing comes first so that capital Ä, Å and Ö are caught by the replacements. For
        // example, "Koti Ja Äiti-lehti" becomes "koti_ja_aitilehti". The result is inserted into
        // the call without URL encoding.
        String cp = section.toLowerCase()
                .replace("ä", "a")
                .replace("å", "a")
                .replace("ö", "o")
                .replace(" ", "_")
                .replaceAll("-", "");

        // baseUrl is prepended as is, with no separator added. Only the content URL is
        // percent-encoded here.
        String call = baseUrl
                + "j0=,,,;"
                + "+,,cp=" + cp
                + "+url=" + encodedUrl
                + ";;;;";

        Request.Builder builder = new Request.Builder().url(call);
        // The header carries the URL as given, not the encoded form.
        builder.addHeader("REFERER", url);
        this.execute(builder, context);
    }

    private String encodeUrl(String url) {
        url = url
                .toLowerCase()
                .replace(" ", "")
                .replace("?", "%3F")
                .replace("&", "%26")
                .replace("=", "%3D");
        try {
            // UTF-8 is a charset every Java platform must support. The fallback below uses the
            // platform default charset.
            url = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            SKLogger.log(SKLogger.LogType.ERROR, e.getLocalizedMessage(), e);
            url = URLEncoder.encode(url);
        }

        // URLEncoder emits upper-case escapes; keep slashes readable
        return url.replace("%2F", "/");
    }

    /**
     * Builder class for a {@link Spring} class that allows you to easily customize what data is sent forward with this backend.
     */
    public static class Builder {

        /**
         * Setters that are never called leave strings null and flags false.
         */
        private Context context;
        private String baseUrl, sectionPrefix, sectionSuffix, domain;
        private boolean useOnlyPrefix, strictMode;

        /**
         * Builder for creating an instance of the Spring data.
         *
         * @param context The context, most likely the Application
         */
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set base URL
         *
         * @param baseUrl Base URL of the data collector
         * @return {@link Builder}
         */
        public Builder setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        /**
         * Set the prefix for the section
         *
         * @param sectionPrefix Prefix of the section to be sent
         * @return {@link Builder}
         */
        public Builder setSectionPrefix(String sectionPrefix) {
            this.sectionPrefix = sectionPrefix;
            return this;
        }

        /**
         * Set the suffix for the section
         *
         * @param sectionSuffix Suffix of the section to be sent
         * @return {@link Builder}
         */
        public Builder setSectionSuffix(String sectionSuffix) {
            this.sectionSuffix = sectionSuffix;
            return this;
        }

        /**
         * Set domain
         *
         * @param domain Defines the source domain.
         * @return {@link Builder}
         */
        public Builder setDomain(String domain) {
            this.domain = domain;
            return this;
        }

        /**
         * Use only prefix or full section name?
         *
         * @param useOnlyPrefix If only the given section prefix is used as the section name or also appended with 1st level section.
         * @return {@link Builder}
         */
        public Builder setUseOnlyPrefix(boolean useOnlyPrefix) {
            this.useOnlyPrefix = useOnlyPrefix;
            return this;
        }

        /**
         * @param strictMode Strict mode value
         * @return {@link Builder}
         */
        public Builder setStrictMode(boolean strictMode) {
            this.strictMode = strictMode;
            return this;
        }

        /**
         * Build the {@link Spring}
         *
         * @return {@link Spring}
         */
        public Spring build() {
            // No value is checked here; whatever was set or left null goes straight into
            // initialization.
            return new Spring(
                    context,
                    baseUrl,
                    sectionPrefix,
                    sectionSuffix,
                    domain,
                    useOnlyPrefix,
                    strictMode
            );
        }

    }

}
