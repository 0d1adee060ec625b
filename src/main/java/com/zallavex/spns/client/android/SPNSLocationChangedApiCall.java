package com.zallavex.spns.client.android;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

/**
 * Class for the API call to inform the server that the location of the device has changed.
 */
public class SPNSLocationChangedApiCall extends SPNSApiCall<Void> {

    private SPNSLocation spnsLocation;

    /**
     * Called internally by the background task dispatcher to initialize the object.
     *
     * @param context The application context.
     * @param preferences The SPNS preferences.
     * @throws SPNSConfigurationException When the background task cannot be initialized.
     */
    SPNSLocationChangedApiCall(Context context, SPNSPreferences preferences, SPNSLocation spnsLocation) throws SPNSConfigurationException {
        super(context, preferences);
        this.spnsLocation = spnsLocation;
    }

    @Override
    protected Uri getBaseUri() {
        // The path is continued with the device secret, latitude and longitude
        return Uri.parse("https://push-ping.example/api/location/");
    }

    @Override
    protected String getName() {
        return "Location changed";
    }

    @Override
    protected boolean isResponseCodeAcceptable(int responseCode) {
        // Only 200 counts as success.
        return (responseCode == HttpURLConnection.HTTP_OK);
    }

    @Override
    protected boolean shouldSetDirtyDataFlag() {
        return false;
    }

    @Override
    protected boolean shouldClearDirtyDataFlagOnSuccess() {
        return false;
    }

    @Override
    void buildUri(Uri.Builder builder) throws SPNSException {
        String deviceSecret = getDeviceSecret();
        // A null or empty device secret aborts the call before any path segment is added.
        if (TextUtils.isEmpty(deviceSecret)) {
            // No device secret available.
            throw new SPNSException("Device secret is not available in Location changed API call.");
        }

        builder.appendPath(deviceSecret);

        // Without a location the path ends after the secret. Full form example:
        // .../location/<secret>/52.37/4.89/cc=NL.
        Location location = spnsLocation.getLocation();
        if (location == null) {
            return;
        }

        // String.valueOf(double) uses scientific notation for small values, e.g. 0.0001 becomes
        // "1.0E-4".
        builder.appendPath(String.valueOf(location.getLatitude()));
        builder.appendPath(String.valueOf(location.getLongitude()));

        SPNSGeotags tags = spnsLocation.getGeotags();
        if (tags == null) {
            return;
        }

        // Each tag is its own name=value segment in this fixed order; empty or null tags are left
        // out, so the number of segments varies.
        appendToPathEncoded(builder, "cc", tags.getCountryCode());
        appendToPathEncoded(builder, "adm1", tags.getAdministrativeArea());
        appendToPathEncoded(builder, "adm2", tags.getSubAdministrativeArea());
        appendToPathEncoded(builder, "loc1", tags.getLocality());
        appendToPathEncoded(builder, "loc2", tags.getSubLocality());
        appendToPathEncoded(builder, "zip", tags.getPostalCode());
    }

    private void appendToPathEncoded(Uri.Builder uriBuilder, String name, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }

        try {
            // URLEncoder applies form encoding, e.g. "São Paulo" becomes "S%C3%A3o+Paulo".
            String formatted = String.format("%s=%s", name, URLEncoder.encode(value, "UTF-8"));
            uriBuilder.appendEncodedPath(formatted);

        } catch (UnsupportedEncodingException e) {
            if (SPNSLog.LOG_ENABLED) {
                Log.e("SPNS", "Unsupported encoding when tags appended to Uri.", e);
            }
        }
    }
}
