/*
 * A plain holder for two remote configuration items, location and delivery statistics, with no
 * logic beyond its getters and setters. Both start as null until they are set.
 */
package com.zallavex.spns.client.android;

/**
 * Holds the remote configuration of the SPNS library.
 */
class SPNSRemoteConfiguration {
    private SPNSConfigurationItem location;
    private SPNSConfigurationItem deliveryStatistics;

    SPNSConfigurationItem getLocation() {
        return location;
    }

    void setLocation(SPNSConfigurationItem location) {
        this.location = location;
    }

    SPNSConfigurationItem getDeliveryStatistics() {
        return deliveryStatistics;
    }

    void setDeliveryStatistics(SPNSConfigurationItem deliveryStatistics) {
        this.deliveryStatistics = deliveryStatistics;
    }
}
