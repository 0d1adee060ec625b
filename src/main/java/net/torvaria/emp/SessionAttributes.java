/*
 * Stores key/value pairs in a concurrent queue, and on every put enqueues a placeholder with the
 * dispatcher that builds a Session.Properties event only when it is sent. Each placeholder reads
 * the whole queue at that point. It therefore carries every attribute added so far, including ones
 * put after it was queued.
 */
package net.torvaria.emp;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

/**
 * Collection of session attributes, sent as Session.Properties events.
 * Thread safe.
 */
public class SessionAttributes {

    private final AnalyticsDispatcher dispatcher;
    private final ConcurrentLinkedQueue<StaticAttribute> attributes
            = new ConcurrentLinkedQueue<StaticAttribute>();

    public SessionAttributes(AnalyticsDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void put(String key, String value) {
        attributes.add(new StaticAttribute(key, value));
        // One placeholder per put; a repeated key is kept as a separate entry rather than
        // replacing the earlier one.
        dispatcher.enqueue(new PropertyEventPlaceholder());
    }


    /**
     * Lazily accesses attributes when the event gets sent
     */
    private class PropertyEventPlaceholder implements EventReference {

        /**
         * Fixed at construction, so the event's time is when put ran, not when it is sent.
         */
        private Long timestamp = System.currentTimeMillis();

        @Override
        public BatchedEvent[] getEvents() {
            final List<StaticAttribute> snapshot = new ArrayList<StaticAttribute>();
            snapshot.addAll(attributes);
            if (snapshot.size() == 0) {
                return new BatchedEvent[0];
            }
            BatchedEvent event = new BatchedEvent(timestamp,
                    "Session.Properties",
                    (int) TimeUnit.SECONDS.toMillis(10));
            event.putObject("Values", snapshot);
            return new BatchedEvent[] {event };
        }

        @Override
        public Long getSendTimestamp() {
            return timestamp;
        }
    }
}
