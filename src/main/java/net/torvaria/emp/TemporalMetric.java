package net.torvaria.emp;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class TemporalMetric implements EventReference {

    /**
     * 60 s = 60000 ms. It is passed to BatchedEvent and added to the event time to get the send
     * time.
     */
    private static final int BUFFER_TIME =
            (int) TimeUnit.SECONDS.toMillis(60);

    private final String category;
    private final HashMap<String, Object> values = new HashMap<String, Object>();
    private final long timestamp;

    /**
     * @param eventTime Timestamp of the event in milliseconds.
     * @param category Debug-friendly name to discriminate between event types.
     */
    public TemporalMetric(long eventTime, String category) {
        this.category = category;
        this.timestamp = eventTime;
    }

    /**
     * Adds a value to the event record.
     *
     * @param key  Key which identifies the value.
     * @param value The value that should be added.
     */
    public TemporalMetric put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    /**
     * An entry overwrites any existing value with the same key, including values set through put.
     */
    public TemporalMetric addEntries(Iterable<Map.Entry<String, Object>> values) {
        for (Map.Entry<String, Object> entry : values) {
            this.values.put(entry.getKey(), entry.getValue());
        }
        return this;
    }

    @Override
    public BatchedEvent[] getEvents() throws JSONException {
        BatchedEvent event = new BatchedEvent(timestamp, category, BUFFER_TIME);
        JSONObject object = new JSONObject();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            // A null value leaves the key out, because JSONObject.put with null removes the
            // mapping.
            object.put(entry.getKey(), entry.getValue());
        }
        event.putObject("Data", object);
        return new BatchedEvent[] {event};
    }

    @Override
    public Long getSendTimestamp() {
        // Due 60 s after the event time. E.g. an event at 1,000 ms is due at 61,000 ms.
        return timestamp + BUFFER_TIME;
    }

    @Override
    public String toString() {
        return values.toString();
    }

}
