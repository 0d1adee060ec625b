package analytics3;

import androidx.work.WorkManager;

import java.util.HashMap;
import java.util.Map;

import app.urlmapping.MappingConfig;
import app.urlmapping.PlaceholderResolver;
import fi.pridarel.ruutu2.RuutuApplication;
import fi.pridarel.video.commonanalytics.AnalyticsSenderWorker;
import fk.BaseAnalyticsTracker;

/**
 * Requests the URLs that the config's resolver for the event builds from the tracker's params, the
 * metadata and the event's variables. Events the config doesn't name are not sent. Each URL is
 * handed to the upload worker, which waits for a network and retries a failed request.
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
        for (String url : resolver.resolve(tracker.buildParams(variables), config.getTargets())) {
            if (!url.trim().isEmpty()) {
                WorkManager.getInstance(RuutuApplication.getInstance()).enqueue(AnalyticsSenderWorker.Companion.buildWorkRequest(url));
            }
        }
    }
}
