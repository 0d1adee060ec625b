/*
 * Processes batches on a single-thread executor. Each run first tries to synchronize clocks with
 * /eventsink/init until one attempt succeeds, stamps the offset on the new batch, and saves the
 * batch through TinyDB. It then reloads every stored batch and walks them one at a time: old
 * heartbeats are pruned, stale or empty batches are deleted, batches of another or unknown account
 * are skipped, and the rest are posted and deleted on success. A batch that fails to post stays
 * stored for a later run. Finally the dispatcher is unlocked.
 */
package net.torvaria.emp;

import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.torvaria.emp.Exceptions.EMPInvocationError;
import net.torvaria.emp.TinyDB.TinyDB;
import net.torvaria.emp.util.Logging;

import org.json.JSONObject;

class BatchSender implements Runnable{

    private final static String TAG = "BatchSender";
    private final AnalyticsDispatcher analyticsDispatcher;
    private final EMPClient mEMPClient;
    /**
     * A single slot overwritten by each sendBatch. The dispatcher's flushing flag keeps a new
     * batch from arriving until run has finished with this one.
     */
    private AnalyticsBatch mAnalyticsBatch;
    private ExecutorService executor = null;
    private int clockOffset;
    private boolean hasBeenSynchronized = false;
    private Context context;

    /**
     * Stored heartbeat events older than 600 s, which is 10 minutes, are removed from a batch
     * before it is sent.
     */
    private static final long HEARTBEAT_PERSISTENCE_DURATION_IN_SECOND = 600;

    /**
     * 30 × 24 × 3600 = 2,592,000 s. Older stored batches are deleted instead of sent.
     */
    private static final long ANALYTICS_PERSISTENCE_DURATION_IN_SECOND = 30 * 24 * 3600; // 30 days

    BatchSender(AnalyticsDispatcher analyticsDispatcher, EMPClient client, Context context) {

        this.analyticsDispatcher = analyticsDispatcher;
        this.mEMPClient = client;
        this.context = context;
    }

    void sendBatch(AnalyticsBatch analyticsBatch) {

        mAnalyticsBatch = analyticsBatch;
        // The executor is created lazily and recreated after stop(), because a shut-down executor
        // would reject execute.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
            Logging.i("Analytics dispatcher startup");
        }
        executor.execute(this);
    }

    @Override
    public void run() {

        // Synchronization only repeats until it succeeds once. After a failure, clockOffset keeps
        // its previous value (0 at first) and the next run tries again.
        if (!hasBeenSynchronized) {
            synchronize();
        }
        mAnalyticsBatch.setClockOffset(clockOffset);

        sendAnalyticsbatchs();
    }

    public void stop(){
        if (executor != null) {
            executor.shutdown();
            Logging.d("Analytics dispatcher shutdown");
        }
    }

    public void synchronize() {
        try {
            long time0 = System.currentTimeMillis();
            JSONObject request = new JSONObject();
            JSONObject response = mEMPClient.getRestClient().postBase("/eventsink/init", request);
            long time3 = System.currentTimeMillis();

            // Retrieve the times at which the server received and answered the request
            long time1 = response.getLong("receivedTime");
            long time2 = response.getLong("repliedTime");

            //get the HeartBeatInterval
            if ( response.has("heartbeatInterval") ) {
                // The server sends seconds, which are converted to milliseconds: 60 becomes 60000.
                analyticsDispatcher.setheartbeatinterval( TimeUnit.SECONDS.toMillis(response.getInt( "heartbeatInterval" )));
            }

            // offset = ((t0 − t1) + (t3 − t2)) / 2. With t0=1000, t1=1600, t2=1610 and t3=1030,
            // that gives (−600 + −580) / 2 = −590, meaning the client is about 590 ms behind. The
            // logged latency is t1 − t0 + offset = 600 − 590 = 10.
            this.clockOffset = (int) (((time0 - time1) + (time3 - time2)) / 2);
            int serverTimeMillis = (int) (time1 - time0 + clockOffset);
            Logging.d(String.format( "Clock offset is %d ms, latency %d ms", clockOffset, serverTimeMillis ));
            hasBeenSynchronized = true;

        }  catch (Exception e) {
            // Any failure, including a missing receivedTime or repliedTime, leaves
            // hasBeenSynchronized false.
            Logging.e("Clock synchronization failed. Leaving offset unchanged at " + clockOffset);
        }
    }

    private void sendAnalyticsbatchs( ){
        if (mAnalyticsBatch.payload.size() > 0) {
            // Sorts events by timestamp through BatchedEvent.compareTo.
            Collections.sort(mAnalyticsBatch.payload);
            // set Dispatch time for newest analyticsBatch, that will send immediately
            mAnalyticsBatch.dispatchTime = System.currentTimeMillis();
            Logging.d("BatchedEvent: save session = " + mAnalyticsBatch.playSessionId +", dispatchTime = " + mAnalyticsBatch.dispatchTime );
            TinyDB.getInstance().saveAnalyticsObject(mAnalyticsBatch);
        }

        // Includes the batch just saved plus any left over from earlier runs, in the order TinyDB
        // returns them.
        List<AnalyticsBatch> listAnalyticsBatchs = TinyDB.getInstance().getAllAnalyticsObjects();
        sendAnalyticsbatchsByBatch( listAnalyticsBatchs );
        // Runs after the whole list has been processed, because send and the recursion complete
        // synchronously on this thread.
        analyticsDispatcher.unlock();
    }

    /**
     * Handles list.get(0), removes it from the list on every branch, then recurses, so the
     * recursion depth grows with the number of stored batches.
     */
    private void sendAnalyticsbatchsByBatch( List<AnalyticsBatch> list ){
        if ( list != null && list.size() > 0 ) {

            AnalyticsBatch analyticsBatch = list.get(0);
            Logging.d("BatchedEvent: get session = " + analyticsBatch.playSessionId +", dispatchTime = " + analyticsBatch.dispatchTime );
            for (Iterator<BatchedEvent> iterator = analyticsBatch.payload.iterator(); iterator.hasNext(); ) {
                BatchedEvent batchedEvent = iterator.next();

                String EventTypeValue = batchedEvent.data.optString("EventType");
                if ( EventTypeValue.equals("Playback.Heartbeat") ) {
                    // Integer seconds: a heartbeat 700000 ms old gives 700 > 600 and is removed,
                    // while one 600900 ms old gives 600 and is kept.
                    if ( ((System.currentTimeMillis() - batchedEvent.timestamp) / 1000) > HEARTBEAT_PERSISTENCE_DURATION_IN_SECOND ) {
                        iterator.remove();
                    }
                }
            }

            // Age is measured from the batch's dispatchTime. A batch emptied by the heartbeat
            // pruning is deleted as well.
            if (( (System.currentTimeMillis() - analyticsBatch.dispatchTime) / 1000) > ANALYTICS_PERSISTENCE_DURATION_IN_SECOND || analyticsBatch.payload.isEmpty()  ) {
                //remove batch that not send and not replayed in a certain timeframe or has no payload
                String dispatchTime = Long.toString(analyticsBatch.dispatchTime);
                TinyDB.getInstance().deleteObject( dispatchTime );
                list.remove(analyticsBatch);
                sendAnalyticsbatchsByBatch( list );
            } else {
                String accountId = mEMPClient.getAccountId();       // may be null
                String analyticsAccountId = analyticsBatch.accountId;  // may be null as well
                // When either id is null, the batch is left out of this run but stays in storage.
                if ( accountId != null && analyticsAccountId != null ) {
                    if (!accountId.equals(analyticsAccountId)) {
                        //skip batches of another account
                        list.remove(analyticsBatch);
                        sendAnalyticsbatchsByBatch(list);
                    } else {
                        send(list, analyticsBatch);
                    }
                } else {
                    list.remove(analyticsBatch);
                    sendAnalyticsbatchsByBatch( list );
                }
            }
        }
    }

    private void send( List<AnalyticsBatch> list, AnalyticsBatch analyticsBatch ) {
        try {
            // The batch is deleted from storage only if postBase returns without throwing.
            mEMPClient.getRestClient().postBase("/eventsink/send", analyticsBatch.asJSON());
            // handle success
            String dispatchTime = Long.toString( analyticsBatch.dispatchTime );
            TinyDB.getInstance().deleteObject( dispatchTime );
            Logging.d("BatchedEvent: deleteObject session = " + analyticsBatch.playSessionId +", dispatchTime = " + analyticsBatch.dispatchTime );
        } catch (EMPInvocationError e) {
            // handle error response generated when the server itself rejects the call
            if (e.getCode().HttpCode == 401) { // invalid tokens, has to be sent to upper engine
                Intent invalidSessionIntent = new Intent("net.torvaria.emp.LibEvents.invalidSessionToken");
                invalidSessionIntent.putExtra("MESSAGE", e.getMessage());
                context.sendBroadcast(invalidSessionIntent);
            }
        } catch (Exception e) {
            Logging.e( "Could not send batch by offline, Exception error: \n" + e.toString() );
        } finally {
            // Removed from the in-memory list whether or not the post succeeded, so a failing
            // batch is retried only in a later run.
            list.remove(analyticsBatch);
            sendAnalyticsbatchsByBatch( list );
        }
    }
}
