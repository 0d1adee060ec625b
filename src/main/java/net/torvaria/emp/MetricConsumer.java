/*
 * Receives each TemporalMetric that a collector produces.
 */
package net.torvaria.emp;

public interface MetricConsumer {

    void send(TemporalMetric event);

}
