package com.zallavex.spns.client.android;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.net.HttpURLConnection;

/**
 * The "ping" API call of the SPNS engine.
 *
 */
class SPNSPingApiCall extends SPNSApiCall<Void> {

	SPNSPingApiCall(Context context, SPNSPreferences preferences)
			throws SPNSConfigurationException {

		super(context, preferences);
	}

	@Override
	protected String getName() {
		return "Ping";
	}

	@Override
	protected Uri getBaseUri() {
		return Uri.parse("https://spns-ping.example/api/ping/");
	}

	/**
	 * Builds the path of the Ping URL.
	 * @param builder the URI builder
	 * @throws SPNSException when device secret is not available
	 */
	@Override
	void buildUri(Uri.Builder builder) throws SPNSException {
		// The device secret becomes the last path segment of the base URI. Without it, the call
		// fails before any request is made.
		String deviceSecret = getDeviceSecret();
		if (TextUtils.isEmpty(deviceSecret)) {
			throw new SPNSException("Device secret is not available in Ping API call.");
		}
		builder.appendPath(deviceSecret);
	}

	@Override
	protected boolean shouldSetDirtyDataFlag() {
		// A ping neither sets nor clears the dirty-data flag, so the flag keeps its current state.
		return false;
	}

	@Override
	protected boolean isResponseCodeAcceptable(int responseCode) {
		// Only 200 counts as success; other 2xx codes such as 204 do not.
		return responseCode == HttpURLConnection.HTTP_OK;
	}

	@Override
	protected boolean shouldClearDirtyDataFlagOnSuccess() {
		// keep the dirty data flag as is
		return false;
	}
}
