package com.zallavex.spns.client.android;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Basic SPNSMessageParser for SPNS notification ('Send Push Now') type push messages.
 *
 */
class SPNSMessageParser implements SPNSMessage {
	static final String CHARSET = "UTF-8";
	static final String KEY_ALERT = "alert";
	static final String KEY_REQUEST_ID = "SPNS-Request-Id";

	private Long requestId = null;
	private final String alert;
	private final Map<String, String> extras;

	/**
	 * Parses the data from the message map and constructs an SPNS message.
	 * @param payload the message map received from the message pushed by SPNS service. The map may
	 *                contain the internal SPNS message data which will be removed from the payload
	 *                parameter object.
	 */
	SPNSMessageParser(Map<String, String> payload) {

		// The request ID is removed from the caller's map only when it parses. An empty or
		// unparsable ID stays in the payload and ends up among the extras.
		if (payload.containsKey(KEY_REQUEST_ID)) {
			String requestIdString = payload.get(KEY_REQUEST_ID);
			if (!TextUtils.isEmpty(requestIdString)) {
				try {
					this.requestId = Long.valueOf(requestIdString);
					payload.remove(KEY_REQUEST_ID);
				} catch (NumberFormatException e) {
					Log.e("SPNS", "Failed to parse request id as Long value.", e);
				}
			} else {
				Log.w("SPNS", "Request id is empty.");
			}
		}

		// Get the alert message
		int extrasSize = payload.size();
		String alertMessage = "";
		if (payload.containsKey(KEY_ALERT)) {
			// If decoding fails, the alert becomes null rather than the empty default.
			alertMessage = getDecodedValue(payload, KEY_ALERT);
			extrasSize -= 1;
		}
		this.alert = alertMessage;

		// Get extra data
		this.extras = new HashMap<>(extrasSize);
		for (String key : payload.keySet()) {
			if (!KEY_ALERT.equals(key)) {
				String value = getDecodedValue(payload, key);
				// Entries whose value is null or fails to decode are left out of the extras.
				if (value != null) {
					this.extras.put(key, value);
				}
			}
		}
	}

	/**
	 * Getter of the alert message. This is the main content of the message sent to the SPNS backend.
	 * @return The alert message.
	 */
	@Override
	public String getAlertMessage() {
		return this.alert;
	}

	/**
	 * Getter of the request id. This is the unique ID of the push message sent from the backend.
	 * @return The request id.
	 */
	@Override
	@Nullable
	public Long getRequestId() {
		return this.requestId;
	}

	/**
	 * Getter of the additional custom data. This may contain additional data sent with the message
	 * by the SPNS backend.
	 * @return Additional data map. The map is an unmodifiable one.
	 */
	@Override
	public Map<String, String> getExtraData() {
		return Collections.unmodifiableMap(this.extras);
	}

	/**
	 * A helper method that URL decodes a value of a map.
	 * @param data the map containing the value
	 * @param key the key of the value to decode
	 * @return the URL decoded value or null if the key does not map to a value or the value cannot be decoded.
	 */
	private String getDecodedValue(Map<String, String> data, String key) {
		String encodedValue = data.get(key);
		if (encodedValue == null) {
			return null;
		}
		try {
			// Decoding turns '+' into a space and %XX escapes into UTF-8 bytes. A malformed escape
			// such as '%G1' throws IllegalArgumentException, which is caught below as a
			// RuntimeException.
			return URLDecoder.decode(encodedValue, CHARSET);
		} catch (UnsupportedEncodingException | RuntimeException e) {
			if (SPNSLog.LOG_ENABLED) {
				Log.w("SPNS", String.format("Invalid URL encoded format of extra data '%s': %s", key, encodedValue), e);
			}
			return null;
		}
	}

	@Override
	public boolean equals(Object obj) {

		if (this == obj) {
			return true;
		}
		if (!(obj instanceof SPNSMessage)) {
			return false;
		}

		SPNSMessage other = (SPNSMessage) obj;
		String otherAlert = other.getAlertMessage();
		Map<String, String> otherExtras = other.getExtraData();

		// Equality compares only the alert and the extras, and hashCode matches this. Two messages
		// that differ only in request ID are equal.
		return !(this.alert == null ? otherAlert != null : !this.alert.equals(otherAlert))
				&& this.extras.equals(otherExtras);
	}

	@Override
	public int hashCode() {
		int hash = 17;
		hash = 31 * hash + (this.alert == null ? 0 : this.alert.hashCode());
		hash = 31 * hash + this.extras.hashCode();
		return hash;
	}

	/**
	 * Returns the data url of this SPNS message. This contains all the message content.
	 * @return data url of this SPNS message.
	 */
	@Override
	public Uri toDataUri() {

		Uri.Builder dataBuilder = new Uri.Builder();
		if (this.alert != null) {
			dataBuilder.appendQueryParameter(KEY_ALERT, this.alert);
		}
		for (Map.Entry<String, String> extra : this.extras.entrySet()) {
			dataBuilder.appendQueryParameter(extra.getKey(), extra.getValue());
		}
		String queryString = dataBuilder.build().getEncodedQuery();

		// The builder has already percent-encoded the query, so it is appended as is and the
		// request ID is not part of it. For example, alert 'Hi there' gives
		// data:application/x-www-form-urlencoded;charset=UTF-8,alert=Hi%20there.
		return Uri.parse("data:application/x-www-form-urlencoded;charset=" + CHARSET +
				"," + queryString);
	}
}
