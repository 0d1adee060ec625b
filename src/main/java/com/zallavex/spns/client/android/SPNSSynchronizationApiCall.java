/*
 * Base for API calls that PUT to the sync endpoint. It builds the path from the device secret,
 * accepts only HTTP 200, and returns true for both setting and clearing the dirty-data flag.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.net.HttpURLConnection;

/**
 * Base class for synchronization, registration or ping calls to the SPNS API.
 */
abstract class SPNSSynchronizationApiCall<ResultType> extends SPNSApiCall<ResultType> {
	
	static final String KEY_HEADER_DEVICE_SECRET = "X-SPNS-Device-Secret";
	
	/**
	 * The JSON key under which the registration id is sent in request bodies.
	 */
	static final String JSON_KEY_REGISTRATION_ID = "token";
	static final String JSON_KEY_TAGS = "tags";
	
	SPNSSynchronizationApiCall(final Context context, final SPNSPreferences preferences)
			throws SPNSConfigurationException {
		super(context, preferences);
	}
	
	@Override 
	void buildUri(final Uri.Builder builder) throws SPNSException {
		builder.appendEncodedPath("sync");

		// With no secret the path is sync/android, and with one it is sync/<secret>. appendPath
		// percent-encodes the secret, so "a/b" becomes "a%2Fb" and stays one path segment, while
		// the fixed segments need no encoding.
		final String secret = getDeviceSecret();
		if(TextUtils.isEmpty(secret)){
			builder.appendEncodedPath("android");
		} else {
			builder.appendPath(secret);
		}
	};
	
	@Override
	protected String getRequestMethod() {
		return "PUT";
	}
	
	@Override
	protected boolean isResponseCodeAcceptable(int responseCode) {
		return responseCode == HttpURLConnection.HTTP_OK;
	}
	
	protected boolean shouldSetDirtyDataFlag() {
		return true;
	}
	
	protected boolean shouldClearDirtyDataFlagOnSuccess() {
		return true;
	}
}
