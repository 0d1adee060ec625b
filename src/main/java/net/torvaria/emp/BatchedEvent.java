/*
 * Represents one analytics event backed by a JSONObject, which is exactly what gets sent to the
 * server. The constructor writes Timestamp and EventType into that object and computes
 * queueSendTime. Fluent put methods add fields and convert JSONException into RuntimeException. As
 * an EventReference it yields itself, and it orders by timestamp so BatchSender can sort a batch.
 */
package net.torvaria.emp;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BatchedEvent implements Comparable<BatchedEvent>, EventReference {

    JSONObject data;
    String sessionId;
    // msec since unix epoch (beginning of time), independent of time zones
    long timestamp;
    // when to send this event to the server, set by the constructor
    // this is the timestamp plus the queue delay
    long queueSendTime;
    String eventType;

    /**
     * Leaves data and eventType null. The put methods and the event-type checks need them set
     * first.
     */
    public BatchedEvent() {
    }

    public BatchedEvent( long timestamp, String eventType, int eventsQueueDelay ) {
        this.data = new JSONObject();
        this.timestamp = timestamp;
        // A timestamp of 10000 with a delay of 2000 gives 12000, which AnalyticsDispatcher
        // compares against the current time.
        this.queueSendTime = eventsQueueDelay + timestamp;
        this.eventType = eventType;
        put("Timestamp", timestamp);
        put("EventType", eventType);

    }

    public BatchedEvent setOffsetTime( int offset ) {
        put( "OffsetTime", offset );
        return this;
    }

    @Override
    public Long getSendTimestamp() {
        return this.queueSendTime;
    }

    public boolean isPlaybackEvent() {
        // A prefix check, so Playback.Heartbeat also counts and advances the dispatcher's
        // lastDispatch when flushed.
        return eventType.startsWith("Playback.");
    }

    public boolean isDoneEvent() {
        // Only these two exact event types count as done.
        return eventType.equals("Playback.Completed") || eventType.equals("Playback.Aborted");
    }

    public BatchedEvent put(String name, String val) {
        try {
            data.put(name, val);
            return this;
        } catch (JSONException e) {
            throw assignmentError( name, val );
        }
    }

    public BatchedEvent put(String name, double val) {
        try {
            // org.json rejects NaN and infinite doubles with JSONException, which surfaces here as
            // a RuntimeException.
            data.put(name, val);
            return this;
        } catch (JSONException e) {
            throw assignmentError( name, val );
        }
    }

    public BatchedEvent put(String name, int val) {
        try {
            data.put(name, val);
            return this;
        } catch (JSONException e) {
            throw assignmentError( name, val );
        }
    }

    public BatchedEvent put(String name, boolean val) {
        try {
            data.put(name, val);
            return this;
        } catch (JSONException e) {
            throw assignmentError( name, val );
        }
    }

    public BatchedEvent put(String name, long val) {
        try {
            data.put(name, val);
            return this;
        } catch (JSONException e) {
            throw assignmentError( name, val );
        }
    }

    public BatchedEvent putObject(String name, Object val) {
        try {
            data.put(name, val);
            return this;
        } catch (JSONException e) {
            throw assignmentError( name, val );
        }
    }

    public BatchedEvent putMap(String name, Map<String, Object> map) {
        JSONObject mapData = new JSONObject();

        // A null map leaves data untouched. If a map entry is rejected, the exception is thrown
        // before anything is stored under name.
        if ( map == null )
            return this;

        for (Map.Entry<String, Object> entry : map.entrySet()) {
            try {
                mapData.put(entry.getKey(), entry.getValue());
            } catch (JSONException je) {
                throw assignmentError(entry.getKey(), entry.getValue());
            }
        }

        try {
            data.put(name, mapData);
            return this;
        } catch (JSONException je) {
            throw assignmentError( name, mapData );
        }
    }

    public BatchedEvent setPlaybackMode( int playbackModeClientServer ) {
        // Mode 3 maps to "live". An unknown mode yields null, which JSONObject.put treats as
        // removing PlayMode.
        return put( "PlayMode", translateIMCModeToPlaybackType( playbackModeClientServer ) );
    }

    public BatchedEvent setLivePlayback( boolean livePlayback ) {
        return put( "PlayMode", livePlayback ? "live" : "vod" );
    }

    @Override
    public String toString() {
        return data.toString();
    }

    public JSONObject asJson( ) {
        // Returns the event's own object, so changes made to it change the event.
        return data;
    }

    private RuntimeException assignmentError(String field, Object value ) {
        return new RuntimeException(String.format("Json handling error. Unable to set assign %s <- %s", field, value ));
    }

    @Override
    public BatchedEvent[] getEvents() {
        // Wraps itself so that single events and multi-event references drain the same way in
        // flushNow.
        return new BatchedEvent[]{ this };
    }

    // to be able to sort playback events in an orderly fashion
    @Override
    public int compareTo( BatchedEvent other ) {
        // Long.compare cannot overflow the way subtraction could. Equal timestamps keep their
        // insertion order because Collections.sort is stable.
        return Long.compare( this.timestamp, other.timestamp );
    }

    // this translates from the internal playback mode values used in the IMC as internal representation to the server-client external representation
    private String translateIMCModeToPlaybackType(int mode) {
        switch (mode) {
            case 0:
                return "vod";
            case 1:
                return "vod";
            case 3:
                return "live";
            case 2:
                return "offline";
        }
        return null;
    }
}
