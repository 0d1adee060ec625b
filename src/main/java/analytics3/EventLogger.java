package analytics3;

import java.util.HashMap;
import java.util.Map;

import app.urlmapping.MappingConfig;
import app.urlmapping.PlaceholderResolver;
import fk.BaseAnalyticsTracker;

/**
 * Requests the URLs that the config's resolver for the event builds from the tracker's params, the
 * metadata and the event's variables. Events the config doesn't name are not sent.
 */
public class EventLogger implements EventSink {
    private final BaseAnalyticsTracker tracker;
    private final MappingConfig config;
    private final Map<String, String> metadata;

    public EventLogger(BaseAnalyticsTracker tracker, MappingConfig config, Map<String, String> metadata) {
        this.tracker = tracker;
        this.config = config;
        this.metadata = metadata;
    }

    @Override
    public void send(PlayerEvent event, Map<String, String> clipVariables, Map<String, String> contentVariables) {
        PlaceholderResolver resolver = config.getResolvers().get(event.getKey());
        if (resolver == null) {
            return;
        }
        Map<String, String> variables = new HashMap<>(metadata);
        variables.putAll(contentVariables);
        variables.putAll(clipVariables);
        tracker.trackUrls(resolver.resolve(tracker.buildParams(variables), config.getTargets()));
    }
}
