/*
 * Gathers outgoing events and metrics in a thread-safe queue and packs them into one
 * AnalyticsBatch that is handed to BatchSender. flushIfNecessary is the periodic entry point. It
 * triggers the metric collectors, then flushes once the earliest queued send time has passed.
 * Otherwise it injects a heartbeat when no playback event has been dispatched within the heartbeat
 * interval. The flushing flag allows one batch in flight at a time: BatchSender calls unlock when
 * its run ends, and flushNow unlocks itself when it has nothing to hand over.
 */
package net.torvaria.emp;

import android.content.Context;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import net.torvaria.emp.TinyDB.TinyDB;
import net.torvaria.emp.util.Logging;

import org.json.JSONException;

public class AnalyticsDispatcher implements MetricConsumer {

    private final static String TAG = "AnalyticsDispatcher";
    private final ConcurrentLinkedQueue<EventReference> outqueue = new ConcurrentLinkedQueue<>();
    private final MetricCollectors metricCollectors = new MetricCollectors();

    /**
     * Defaults to 55 seconds in milliseconds. The server's init reply can replace it through
     * setheartbeatinterval, and 0 turns heartbeats off. Heartbeats are only produced once a
     * HeartbeatInfoProvider is set.
     */
    private long heartbeatInterval = (int) (TimeUnit.SECONDS.toMillis(55));
    private HeartbeatInfoProvider heartbeatInfoSource;
    private BatchSender batchSender;

    /**
     * Set in flushNow and cleared only by unlock, so a second flushNow returns early while a batch
     * is still being processed.
     */
    private boolean flushing = false;

    /**
     * Starts at construction time, so the first heartbeat comes at least one interval later. It is
     * advanced to the newest playback event timestamp on each flush, and to now when a heartbeat
     * is sent.
     */
    private long lastDispatch = System.currentTimeMillis();

    /**
     * Create a new analytics dispatcher with heartheat disabled
     *
     * @param client          The EMPClient instance
     * @param applicationContext The application's context
     */
    public AnalyticsDispatcher(EMPClient client, Context applicationContext) {

        this.batchSender = new BatchSender(this, client, applicationContext);
        // BatchSender uses TinyDB.getInstance() to persist batches, so TinyDB must be initialised
        // here before any batch is sent.
        TinyDB.init( applicationContext);
    }

    public void enqueue(EventReference eref) {
        outqueue.add(eref);
    }

    public void enableHeartbeat(int interval, HeartbeatInfoProvider heartbeatInfoSource) {
        this.heartbeatInterval = interval;
        this.heartbeatInfoSource = heartbeatInfoSource;
    }

    public void disableHeartbeat() {
        heartbeatInterval = 0;
        heartbeatInfoSource = null;
    }

    /** Flush means to send all enqueued events to the server for consumption.
     * Use AnalyticsFlushTrigger to automatically meet the time windows in which events must be sent.
     */
    public void flushNow(EMPClient client) {

        // Without queued events or a session id there is nothing to send yet. Queued events stay
        // in the queue for a later call.
        if (outqueue.isEmpty() || ( client.getSession() == null ) )
            return;

        if ( flushing )
            return;

        // Set before draining. Each path below either gives the batch to BatchSender, whose run
        // ends with unlock, or calls unlock directly.
        flushing = true;
        AnalyticsBatch abatch = new AnalyticsBatch(client.customerGroup, client.businessUnit, client.getSession(), client.getAccountId() );

        while (!outqueue.isEmpty()) {
            try {
                // A reference may yield several events. A BatchedEvent yields just itself.
                EventReference eref = outqueue.poll();
                for( BatchedEvent be : eref.getEvents() ) {
                    abatch.append(be);
                    if ( be.isPlaybackEvent() ) {
                        // Math.max keeps lastDispatch from moving backwards. For example, with
                        // lastDispatch at 10000, an event stamped 9000 leaves it at 10000.
                        lastDispatch = Math.max(be.timestamp, lastDispatch);
                    }
                }
            } catch (JSONException e) {
                // The reference has already been polled, so its events are dropped while draining
                // continues with the next one.
                Logging.e("Event not enqueued due to JSON creation error: " + e.toString() );
            }
        }

        if ( batchSender != null ) {
            // The batch can be empty when every polled reference failed to produce events.
            if ( abatch.eventCount() > 0 ) {
                batchSender.sendBatch(abatch);
            } else {
                unlock();
            }
        } else {
            unlock();
        }
    }

    public boolean hasOutgoingMessages(){ return !outqueue.isEmpty(); }

    /**
     * Checks the queue for events which need to be sent and sends them to the server
     */
    public void flushIfNecessary(EMPClient client) {
        if ( client.getSession() == null ) {
            Logging.d("Playback session id not known yet. Postponing fluhsing of analytics events until later.");
            return;
        }

        long now = System.currentTimeMillis();

        // Triggered before the send-time check, so metrics emitted now are included in
        // getEarliestSendTime.
        metricCollectors.trigger( this, now );

        // An event at 1000 with a 3000 ms delay has send time 4000. At now = 3500 nothing is
        // flushed; at 4000 the whole queue goes, including events that are not yet due.
        if ( now >= getEarliestSendTime() ) {
            flushNow( client );
        } else {
            // With a 55000 ms interval, a last playback dispatch at 100000 and now at 160000, the
            // delta of 60000 exceeds the interval. A heartbeat is then enqueued, lastDispatch
            // becomes 160000 and a flush is attempted. If a batch is still in flight, the
            // heartbeat simply stays queued.
            long deltaToLastPlaybackEvent = now - lastDispatch;
            if ( heartbeatInterval > 0 && heartbeatInfoSource != null ) {
                if (deltaToLastPlaybackEvent > heartbeatInterval) {
                    lastDispatch = now;
                    BatchedEvent heartbeatEvent = client.getEventFactory().heartbeat();
                    heartbeatInfoSource.addHeartbeatInfo(heartbeatEvent);
                    enqueue(heartbeatEvent);
                    flushNow( client );
                    Logging.d("flushNow heartbeatEvent");
                }
            }
        }
    }

    /**
     * Returns Long.MAX_VALUE for an empty queue, so the now >= check in flushIfNecessary cannot
     * pass.
     */
    private long getEarliestSendTime() {
        long est = Long.MAX_VALUE;
        for (EventReference eref : outqueue) {
            est = Math.min(eref.getSendTimestamp(), est);
        }
        return est;
    }

    // implementation of MetricConsumer
    @Override
    public void send(TemporalMetric metric) {
        // Metrics share the event queue and are drained into the same batch as events.
        outqueue.add( metric );
    }

    public void registerCollector( MetricCollector collector ) {
        metricCollectors.add( collector );
        collector.onRegister();
    }

    /**
     * Unregistering any collector also shuts down the sender's executor. sendBatch creates a new
     * executor on the next send.
     */
    public void unregisterCollector( MetricCollector collector ) {
        collector.onUnRegister();
        metricCollectors.remove( collector );
        if ( batchSender != null) {
            batchSender.stop();
        }
    }

    //////////////////////////////////////////
    //          Getter and setter           //
    //////////////////////////////////////////

    ConcurrentLinkedQueue<EventReference> getOutqueue() {
        return outqueue;
    }

    void setheartbeatinterval(long Heartbeatinterval){
        heartbeatInterval = Heartbeatinterval;
    }

    /**
     * Runs on BatchSender's executor thread at the end of a run, or in flushNow when nothing is
     * sent.
     */
    void unlock(){
        flushing = false;
        Logging.d("BatchedEvent: analyticsDispatcher unlock");
    }
}
