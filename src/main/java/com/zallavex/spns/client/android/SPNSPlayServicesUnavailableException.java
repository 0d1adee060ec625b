/*
 * Wraps a Play services availability error code in a cloud messaging exception whose message is
 * the library's readable text for that code.
 */
package com.zallavex.spns.client.android;

import com.google.android.gms.common.GoogleApiAvailability;

public class SPNSPlayServicesUnavailableException extends SPNSCloudMessagingException {

    SPNSPlayServicesUnavailableException(int errorCode) {
        super(getErrorString(errorCode));
    }

    private static String getErrorString(int errorCode) {
        return GoogleApiAvailability.getInstance().getErrorString(errorCode);
    }
}
