package com.zallavex.spns.client.android;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

abstract class SPNSNotificationProcessingBackgroundService extends IntentService {

	private static final String SERVICE_NAME = "SPNS - Notification Processing Service";

	/**
	 * Starts the push processing background service.
	 */
	public SPNSNotificationProcessingBackgroundService() {
		super(SERVICE_NAME);
	}

	/**
	 * Called when processing the intent in a background thread. Executed on a worker thread.
	 * @param intent	the intent to process
	 */
	@Override
	protected void onHandleIntent(@Nullable Intent intent) {
		// Call callback processing on the background thread
		SPNSNotificationProcessingManager.processMessage(
				getApplicationContext(), getMessage((intent != null? intent.getExtras() : null)));
	}

	/**
	 * Extracts and returns the SPNS message object from the provided Bundle. Returns null if the
	 * Bundle is null or empty.
	 * @param bundle	the bundle containing the SPNS message
	 * @return	the new SPNSMessage instance or null if the bundle is null or empty
	 */
	private SPNSMessage getMessage(Bundle bundle) {
		// A null or empty bundle gives a null message, which processMessage logs and skips.
		if (bundle == null || bundle.isEmpty()) {
			return null;
		}

		Map<String, String> data = new HashMap<>();
		for (String key : bundle.keySet()) {
			// getString returns null for an extra that is not a String, and the parser then drops
			// that key.
			data.put(key, bundle.getString(key));
		}
		return new SPNSMessageParser(data);
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only ever started.
		return null;
	}
}
