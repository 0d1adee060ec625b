/*
 * Fetches the remote flags for location sending and delivery statistics over an authenticated
 * request, using the ETag and max-age caching of SPNSCachingApiCall. A fresh response is parsed
 * from JSON into an SPNSRemoteConfiguration. A cached result is instead rebuilt from the flags
 * that SPNSConfigurationTask last wrote to preferences.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;

class SPNSConfigurationApiCall extends SPNSCachingApiCall<SPNSRemoteConfiguration>
{

    private static final String KEY_CONFIGURATION_ITEM_FIELD_ENABLED = "enabled";
    private static final String KEY_CONFIGURATION_ITEM_LOCATION = "location";
    private static final String KEY_CONFIGURATION_ITEM_DELIVERY_STATISTICS = "deliveryStatistics";


    SPNSConfigurationApiCall(final Context context, final SPNSPreferences preferences) throws SPNSConfigurationException
    {
        super(context, preferences);
    }

    @Override
    protected Uri getBaseUri()
    {
        return Uri.parse(SPNSConstants.CONFIGURATION_URL);
    }

    @Override
    void buildUri(final Uri.Builder builder)
    {
        // Nothing to add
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
    protected String getName()
    {
        return "Configuration";
    }

    @Override
    boolean shouldUseAuthentication()
    {
        return true;
    }

    @Override
    protected boolean isResponseCodeAcceptable(final int responseCode)
    {
        // 304 counts as success because the caching base sends If-None-Match with the stored ETag,
        // to which an HTTP server may answer 304 Not Modified.
        return responseCode == 200  || responseCode == 304;
    }

    @Override
    protected SPNSRemoteConfiguration getCachedResultItem()
    {
        // The cached item is built from current preference values rather than from stored JSON, so
        // it reflects whatever the last applied result wrote.
        SPNSRemoteConfiguration result = new SPNSRemoteConfiguration();
        result.setLocation(new SPNSConfigurationItem(getPreferences().isLocationSendingEnabled()));
        result.setDeliveryStatistics(new SPNSConfigurationItem(getPreferences().isDeliveryStatisticsSendingEnabled()));
        return result;
    }

    @Override
    SPNSRemoteConfiguration getResultForSuccess(final String responseText) throws Exception
    {
        // An empty body yields null, which SPNSConfigurationTask treats as nothing to apply.
        if (TextUtils.isEmpty(responseText)) {
            return null;
        }

        final SPNSRemoteConfiguration result = new SPNSRemoteConfiguration();
        final JsonReader reader = new JsonReader(new StringReader(responseText));
        reader.beginObject();
        while (reader.hasNext()) {
            final String key = reader.nextName();
            // Example: {"location":{"enabled":true},"other":1} sets location enabled, skips
            // "other", and leaves deliveryStatistics null, so that flag is not touched when the
            // result is applied.
            switch (key) {
                case KEY_CONFIGURATION_ITEM_LOCATION:
                    result.setLocation(parseConfigurationItem(reader));
                    break;
                case KEY_CONFIGURATION_ITEM_DELIVERY_STATISTICS:
                    result.setDeliveryStatistics(parseConfigurationItem(reader));
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return result;
    }

    @SuppressWarnings("PMD.DataflowAnomalyAnalysis")
    private SPNSConfigurationItem parseConfigurationItem(final JsonReader reader)
    {
        try {
            final SPNSConfigurationItem result = new SPNSConfigurationItem();
            reader.beginObject();
            while (reader.hasNext()) {
                final String objectKey = reader.nextName();
                // Fields other than "enabled" are skipped, and an item without "enabled" keeps
                // whatever state a new SPNSConfigurationItem starts with.
                if (KEY_CONFIGURATION_ITEM_FIELD_ENABLED.equals(objectKey)) {
                    result.setEnabled(reader.nextBoolean());
                }
                else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            return result;
        }
        catch (final IOException e) {
            // A read failure inside one item makes only that item null instead of failing the
            // whole call.
            if (SPNSLog.LOG_ENABLED) {
                Log.e("SPNS", "Failed to parse SPNS configuration item.", e);
            }
            return null;
        }
    }

}
