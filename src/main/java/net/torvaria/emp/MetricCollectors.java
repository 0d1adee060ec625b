/*
 * Keeps a list of MetricCollectors and, each time trigger is called with the current time, runs
 * those whose interval has elapsed and passes them the shared consumer. The schedule for each
 * collector lives in lastInvocation.
 */
package net.torvaria.emp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import net.torvaria.emp.util.Logging;

class MetricCollectors {
    private static final String TAG = "MetricCollectors";
    private final ArrayList<MetricCollector> collectors = new ArrayList<MetricCollector>();
    public HashMap<MetricCollector, Long> lastInvocation = new HashMap<MetricCollector, Long>();

    public void add(MetricCollector collector) {
        this.collectors.add(collector);
    }

    public void remove(MetricCollector collector) {
        this.collectors.remove(collector);
    }

    /**
     * A collector with no recorded run gets last = localTime - interval, so it runs on its first
     * trigger. With a 10 s interval, a trigger at 50000 ms runs it and records 50000. At 55000 the
     * planned time is 60000, so it is skipped. At 85000 the planned 60000 is 25000 ms late, more
     * than one interval, so the slot resets to 85000 instead of replaying the missed runs.
     */
    public void trigger(MetricConsumer consumer, long localTime) {
        for (MetricCollector collector : collectors) {
            long interval = TimeUnit.SECONDS.toMillis(collector.collectionInterval());
            Long last = lastInvocation.get(collector);
            if (last == null) {
                last = localTime - interval;
            }
            long planned = last + interval;
            if (planned <= localTime) {
                if (localTime - planned > interval) {
                    Logging.i(String.format("Collector %s lagged behind. Not trying to catch up.", collector));
                    planned = localTime;
                }
                // The slot is recorded before collecting, so a collector that throws still waits a
                // full interval before its next try.
                lastInvocation.put(collector, planned);
                try {
                    collector.collect(consumer);
                } catch (Exception e) {
                    Logging.e(String.format("Error while collecting metrics with %s: %s", collector, e));
                }
            }
        }
    }
}
