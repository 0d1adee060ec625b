package com.zallavex.spns.client.android;

import android.net.Uri;

import java.util.Map;

/**
 * Public API for the SPNS message data.
 *
 */
public interface SPNSMessage {
	/**
	 * Returns the alert message.
	 * @return	the alert message or empty string if not available
	 */
	String getAlertMessage();

	/**
	 * Returns the additional SPNS message custom data map.
	 * @return	the additional SPNS message custom data map.
	 */
	Map<String, String> getExtraData();

	/**
	 * Request id of the push message.
	 * @return	request id of the push message or null if not available
	 */
	Long getRequestId();

	/**
	 * Returns the data url of this SPNS message. This contains all the message content.
	 * @return data url of this SPNS message.
	 */
	Uri toDataUri();
}
