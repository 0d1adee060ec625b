/*
 * Pairs a device Location with its SPNSGeotags for the location-changed call, which sends
 * coordinates only when the location is set and tags only when both are.
 */
package com.zallavex.spns.client.android;

import android.location.Location;

class SPNSLocation {

    private Location location;

    private SPNSGeotags spnsGeotags;

    SPNSLocation(Location location, SPNSGeotags spnsGeotags) {
        this.location = location;
        this.spnsGeotags = spnsGeotags;
    }

    Location getLocation() {
        return location;
    }

    void setLocation(Location location) {
        this.location = location;
    }

    SPNSGeotags getGeotags() {
        return spnsGeotags;
    }

    void setGeotags(SPNSGeotags spnsGeotags) {
        this.spnsGeotags = spnsGeotags;
    }
}
