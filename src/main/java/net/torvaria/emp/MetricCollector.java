package net.torvaria.emp;

/**
 * Polled by MetricCollectors.trigger; exceptions thrown from collect are logged there and do not
 * stop other collectors.
 */
public interface MetricCollector {

    String getName();

    /**
     * Return the interval in seconds at which the collect method should be called.
     */
    int collectionInterval();

    /**
     * Called once collecting is due. Collect the data and send it through the given
     * MetricConsumer.
     */
    void collect(MetricConsumer consumer) throws Exception ;

    /**
     * Called when the collector is registered.
     */
    void onRegister();

    /**
     * Called when the collector is unregistered.
     */
    void onUnRegister();
}
