/*
 * Drives analytics flushing from its own scheduler thread. start runs run immediately and then
 * every second, and each run asks the client to flush if necessary. stop shuts the scheduler down
 * and performs one final flush on the caller's thread.
 */
package net.torvaria.emp;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.torvaria.emp.util.Logging;

public class AnalyticsFlushTrigger implements Runnable {
    private final static String TAG = "AnalyticsFlushTrigger";
    private final EMPClient client;
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    public AnalyticsFlushTrigger(EMPClient client) {
        this.client = client;
    }

    public void start() {
        Logging.d("FlushTrigger is now started");
        executor.scheduleAtFixedRate( this, 0, 1, TimeUnit.SECONDS);
    }

    public void stop() {
        // shutdown lets a run in progress finish but accepts no new ones. A later start on this
        // instance is rejected by the executor with RejectedExecutionException.
        executor.shutdown();

        if (client != null) {
            client.flushAnalytics();
        }

        Logging.d("FlushTrigger has been stopped");
    }

    @Override
    public void run() {
        client.flushAnalyticsIfNecessary();
    }
}
