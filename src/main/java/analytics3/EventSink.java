package analytics3;

import java.util.Map;

/** Sends one video analytics event with its clip and content variables. */
public interface EventSink {
    void send(PlayerEvent event, Map<String, String> clipVariables, Map<String, String> contentVariables);
}
