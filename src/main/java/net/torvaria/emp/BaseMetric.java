/*
 * Base for metric collectors. It fixes a name and a collection interval, provides empty register
 * and unregister hooks, and creates TemporalMetric instances stamped with the current time and
 * that name. Subclasses only implement collect.
 */
package net.torvaria.emp;

public abstract class BaseMetric implements MetricCollector {

    private final String metricName;
    private final int interval;

    public BaseMetric( String metricName, int interval ) {
        this.metricName = metricName;
        this.interval = interval;
    }

    protected TemporalMetric newMetric(  ) {
        return new TemporalMetric( System.currentTimeMillis(), this.metricName );
    }

    // MARK - MetricCollector

    @Override
    public abstract void collect( MetricConsumer consumer );

    @Override
    public void onRegister() { }

    @Override
    public void onUnRegister() { }

    @Override
    public String getName() { return this.metricName; }

    @Override
    public int collectionInterval() { return this.interval; }

}
