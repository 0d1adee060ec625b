/*
 * Holds one dispatch's worth of analytics events, along with the customer, business unit, play
 * session and account they belong to, and turns them into the JSON body posted to the event sink.
 * Events are appended in arrival order. BatchSender later sorts the payload, stamps dispatchTime
 * and sets clockOffset before the batch is stored and serialized.
 */
package net.torvaria.emp;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a batch of analytics data points gathered by an AnalyticsDispatcher instance
 */
public class AnalyticsBatch {

    public String customer;
    public String businessUnit;
    public String playSessionId;
    /**
     * Package-private and left out of asJSON. BatchSender compares it with the client's current
     * account to decide whether a stored batch may be sent.
     */
    String accountId;
    public List<BatchedEvent> payload;
    public int clockOffset;
    public long dispatchTime;

    /**
     * Leaves payload null. toString copes with that, but append and eventCount need a payload list
     * to be set first.
     */
    public AnalyticsBatch(){

    }

    public AnalyticsBatch( String customer, String businessUnit, String playSessionId, String accountId  ) {
        this.customer = customer;
        this.businessUnit = businessUnit;
        this.playSessionId = playSessionId;
        this.accountId = accountId;
        this.payload = new ArrayList<>( );
    }

    public void append( BatchedEvent batchedEvent ) {
        payload.add( batchedEvent );
    }

    public void append( Iterable<BatchedEvent> batchedEvents ) {
        for (BatchedEvent be : batchedEvents) {
            payload.add( be );
        }
    }

    public void setClockOffset( int clockOffset ) {
        this.clockOffset = clockOffset;
    }

    /**
     * Writes the batch fields, then each event's own data object, into a Payload array in current
     * payload order. accountId is never written.
     */
    public JSONObject asJSON() throws JSONException {
        JSONObject bjson= new JSONObject();
        bjson.put("DispatchTime", dispatchTime);
        bjson.put("ClockOffset", clockOffset);
        bjson.put("Customer", customer);
        bjson.put("BusinessUnit", businessUnit);
        bjson.put("SessionId", playSessionId);
        JSONArray plj= new JSONArray();
        for (BatchedEvent be : payload) plj.put( be.asJson() );
        bjson.put("Payload", plj);
        return bjson;
    }

    public int eventCount() {
        return payload.size();
    }

    @Override
    public String toString( ) {
        // For example, dispatchTime 5000 and clockOffset 12 with three events render as "[5000-12]
        // Customer: c/bu, Events: 3 events".
        String t = String.format( Locale.ENGLISH, "%d-%d", dispatchTime, clockOffset );
        String sz = ( payload == null ) ? ( "No events!" ) : ( String.format( Locale.ENGLISH, "%d events", payload.size() ) );
        return String.format( "[%s] Customer: %s/%s, Events: %s", t, customer, businessUnit, sz );
    }
}
