/*
 * Registers the device by sending a PUT to the sync endpoint with the stored token and tags, and
 * accepts 201 Created as well as 200. Authentication is requested only while no device secret is
 * stored. parseHeaders saves the secret from a response header, together with the advertising ID.
 * A successful call also records the date of the last full sync.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of a registration API call.
 */
class SPNSRegistrationApiCall extends SPNSSynchronizationApiCall<Void> {

	SPNSRegistrationApiCall(final Context context, final SPNSPreferences preferences)
			throws SPNSConfigurationException {
		super(context, preferences);
	}	
	
	@Override
	protected String getPostBody() throws JSONException {
		final JSONObject jsonBody = new JSONObject();
		
		// Always add token
		final SPNSPreferences preferences = getPreferences();
		// The token is written whether or not there are tags, so the smallest body holds just the
		// token key.
		jsonBody.put(JSON_KEY_REGISTRATION_ID, preferences.getRegistrationId());
		
		// Add tags if applicable
		final Set<String> tags = preferences.getTags();
		// An empty tag set leaves the tags key out entirely instead of sending an empty array.
		if (tags.size() > 0) {
			jsonBody.put(JSON_KEY_TAGS, new JSONArray(tags));
		}
		
		return jsonBody.toString();
    }
    
    @Override
    boolean shouldUseAuthentication() {
        // The Spns API needs auth when the Device secret has not yet been stored.
        return TextUtils.isEmpty(getPreferences().getDeviceSecret());
    }
    
    @Override
    protected boolean isResponseCodeAcceptable(int responseCode) {
    	// Widens the parent's 200-only rule, so both 200 and 201 count as success.
    	return super.isResponseCodeAcceptable(responseCode) || responseCode == HttpURLConnection.HTTP_CREATED;
    }
    
    @Override
    protected void parseHeaders(String responseBody, Map<String, List<String>> headerFields) {
        // This is read before the secret is saved below, so it shows whether this response belongs
        // to a first registration; on later registrations, missing headers are ignored without a
        // log.
        final boolean firstTimeRegistration = shouldUseAuthentication();
        if (headerFields == null || headerFields.isEmpty()){
            if(firstTimeRegistration && SPNSLog.LOG_ENABLED) {
                Log.e("SPNS", "There are no header fields at first registration. Device secret cannot be saved.");
            }
            return;
        }
        
        List<String> deviceSecretHeadersFields = headerFields.get(KEY_HEADER_DEVICE_SECRET);
        if (deviceSecretHeadersFields != null && !deviceSecretHeadersFields.isEmpty()){
        	// If the header appears more than once, only its first value is used.
        	final String deviceSecret = headerFields.get(KEY_HEADER_DEVICE_SECRET).get(0);
            if (TextUtils.isEmpty(deviceSecret)) {
                if (firstTimeRegistration && SPNSLog.LOG_ENABLED) {
                    Log.e("SPNS", "X-SPNS-Device-Secret header field has no value at first registration. Device secret cannot be saved.");
                }
            } else {
                final SPNSPreferences preferences = getPreferences();
                // Once the secret is stored, shouldUseAuthentication returns false and the
                // parent's buildUri puts this secret in the path instead of "android".
                preferences.setDeviceSecret(deviceSecret);
                
                // Save the advertising ID for later usage if it is available
                final String advId = SPNSUtil.getAdvertisingId(getContext());
                if(!TextUtils.isEmpty(advId)){
                	preferences.setAdvertisingId(advId);
                }
            }
        } else if(firstTimeRegistration && SPNSLog.LOG_ENABLED) {
                Log.e("SPNS", "X-SPNS-Device-Secret header field is missing at first registration. Device secret cannot be saved.");
        }
        
        
    }
    
    @Override
    Void getResultForSuccess(String response) throws Exception {
        Void result = super.getResultForSuccess(response);
        // This runs only after super returns, so if the parent throws, the last sync date stays
        // unchanged.
        getPreferences().setLastFullSyncDate();
        return result;
    }
	
	@Override
	protected String getName() {
		return "Registration";
	}
}
