/*
 * Sends a request that clears this device's stored location on the location endpoint, using a path
 * of the location base, then the device secret, then "clear". It leaves the dirty-data flag
 * untouched both before and after the call, and only a 200 response counts as success.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

public class SPNSClearLocationApiCall extends SPNSApiCall<Void>
{

    SPNSClearLocationApiCall(final Context context, final SPNSPreferences preferences) throws SPNSConfigurationException
    {
        super(context, preferences);
    }

    @Override
    protected boolean shouldSetDirtyDataFlag()
    {
        return false;
    }

    @Override
    protected boolean shouldClearDirtyDataFlagOnSuccess()
    {
        return false;
    }

    @Override
    protected Uri getBaseUri()
    {
        return Uri.parse(SPNSConstants.LOCATION_CHANGED_URL);
    }

    @Override
    void buildUri(final Uri.Builder builder) throws SPNSException
    {
        final String requestDeviceSecret = getDeviceSecret();
        // Without a device secret the path cannot name the device, so the call fails before any
        // request is made.
        if (TextUtils.isEmpty(requestDeviceSecret)) {
            throw new SPNSException("Device secret is not available in clear location API call.");
        }
        builder.appendPath(requestDeviceSecret);
        builder.appendPath(SPNSConstants.PATH_CLEAR);
    }

    @Override
    protected String getName()
    {
        return "Clear location";
    }

    @Override
    protected boolean isResponseCodeAcceptable(final int responseCode)
    {
        return responseCode == 200;
    }

}
