/*
 * Builds the delivery-statistics request whose path is the base URI followed by the device secret,
 * the push request id and the event name. It leaves the dirty-data flag alone both before and
 * after the call, and it accepts only HTTP 200 as success.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

/*
 * Use for internal purposes only.
 */
class SPNSDeliveryStatisticsApiCall extends SPNSApiCall<Void> {

	private final Long requestId;
	private final SPNSDeliveryStatisticsEvent deliveryStatisticsEvent;

	SPNSDeliveryStatisticsApiCall(final Context context, final SPNSPreferences preferences, Long requestId, SPNSDeliveryStatisticsEvent deliveryStatisticsEvent) throws SPNSConfigurationException {
		super(context, preferences);
		this.requestId = requestId;
		this.deliveryStatisticsEvent = deliveryStatisticsEvent;
	}

	@Override
	protected String getName() {
		// The name embeds the event's string form, so each logged call shows which statistic it
		// carried.
		return String.format("Delivery statistics: %s", deliveryStatisticsEvent);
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
	protected Uri getBaseUri() {
		return Uri.parse("https://ping.example/api/delivery/");
	}

	@Override
	void buildUri(Uri.Builder uriBuilder) throws SPNSException {

		// A null or empty secret throws before any segment is appended, so the URI is never built
		// without it.
		final String deviceSecret = getDeviceSecret();
		if (TextUtils.isEmpty(deviceSecret)) {
			throw new SPNSException("Device secret is not available in Delivery statistics API call.");
		}

		uriBuilder.appendPath(deviceSecret);
		// String.valueOf writes the boxed id as decimal text, e.g. request id 42 becomes the path
		// segment 42, placed between the secret and the event name.
		uriBuilder.appendPath(String.valueOf(requestId));
		uriBuilder.appendPath(deliveryStatisticsEvent.getName());
	}

	@Override
	protected boolean isResponseCodeAcceptable(int responseCode) {
		return 200 == responseCode;
	}

}
