package com.zallavex.spns.client.android;

import android.app.IntentService;
import android.content.Intent;

/**
 * Processes location updates from the FusedLocationProviderApi. This background service runs
 * on the client's device.
 *
 */
abstract class SPNSLocationProcessingService extends IntentService {

	private static final String WORKER_THREAD_NAME =
			SPNSLocationProcessingService.class.getSimpleName();

	/**
	 * Starts background worker processing.
	 */
	SPNSLocationProcessingService() {
		// IntentService handles intents one at a time on a single worker thread with this name.
		super(WORKER_THREAD_NAME);
	}

	/**
	 * Called when processing the intent in a background thread. Executed on a worker thread.
	 * @param intent	the intent to process
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		SPNSLocationProcessingManager.processLocation(getApplicationContext(), intent);
	}
}
