/*
 * Performs a reverse geocoding HTTP request for one Location and turns the JSON array in the
 * response into a map from tag type to tag value. It overrides hooks of SPNSApiCall: it supplies
 * the base URI, adds the coordinates in buildUri, accepts only HTTP 200 and parses the body in
 * getResultForSuccess. Both dirty-data hooks return false, so this call neither sets nor clears
 * that flag.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Executes the calls to the reverse geocoding API.
 *
 */
class SPNSFenravoServicesApiCall extends SPNSApiCall<Map<String, String>> {

    /**
     * Set once by the constructor and read in buildUri, where its getters are called directly, so
     * it must not be null by then.
     */
    private Location location;

    SPNSFenravoServicesApiCall(final Context context, final SPNSPreferences preferences, final Location location) throws SPNSConfigurationException {
        super(context, preferences);

        this.location = location;
    }

    @Override
    protected Uri getBaseUri() {
        return Uri.parse("https://geo.api.example/api/1.0/location/?language=en");
    }

    @Override
    void buildUri(Uri.Builder builder) {
        // Locale.ROOT keeps a dot as the decimal separator whatever the device locale is, so a
        // latitude of 52.5 and a longitude of 13.4 become "52.500000,13.400000".
        builder.appendQueryParameter("latlng",
                String.format(Locale.ROOT, "%.6f,%.6f", location.getLatitude(), location.getLongitude()));
    }

    @Override
    Map<String, String> getResultForSuccess(String response) throws Exception {
        // Parse the response
        JSONArray jsonArray = new JSONArray(response);
        Map<String,String> fenravoGeoTags = new HashMap<String, String>();
        for(int i = 0; i < jsonArray.length(); i++) {
            JSONObject geoTagObject = jsonArray.getJSONObject(i);

            //Keys
            final String keyType = "type";
            final String keyValue = "value";
            final String keyAccuracyInMeters = "accuracy_in_m";

            // Skip entries that carry a latlng value
            if(!TextUtils.isEmpty(geoTagObject.optString("latlng", null))){
                continue;
            }

            // Check if accuracy is not greater then our threshold
            final long accuracyThresholdInMeters = 2000L;
            // A missing accuracy becomes -1, which is below the threshold, so entries without an
            // accuracy are kept.
            int accuracy = geoTagObject.optInt(keyAccuracyInMeters, -1);
            if(accuracy > accuracyThresholdInMeters){
                if(SPNSLog.LOG_ENABLED) {
                    Log.w("SPNS", String.format("Won't process the geotag information because the accuracy in response (%d) is larger then the currently used threshold (%d).", accuracy, accuracyThresholdInMeters));
                }
                // A single entry over 2000 m, for example 2500, discards the whole response,
                // including tags already collected from earlier entries.
                return null;
            }

            final String type = geoTagObject.optString(keyType, null);
            final String value = geoTagObject.optString(keyValue, null);
            // Don't add empty values
            if(TextUtils.isEmpty(type) || TextUtils.isEmpty(value)){
                continue;
            }

            // If a later entry has the same type, it overwrites the earlier value.
            fenravoGeoTags.put(type, value);
        }

        // An empty map is reported as null, so callers get the same "no result" value for an
        // accuracy rejection and for a response with no usable tags.
        return fenravoGeoTags.isEmpty() ? null : fenravoGeoTags;
    }

    @Override
    protected String getName() {
        return "Reverse Geocoding";
    }

    @Override
    protected boolean shouldClearDirtyDataFlagOnSuccess() {
        return false;
    }

    @Override
    protected boolean shouldSetDirtyDataFlag() {
        return false;
    }

    @Override
    protected boolean isResponseCodeAcceptable(int responseCode) {
        return responseCode == HttpURLConnection.HTTP_OK;
    }
}
