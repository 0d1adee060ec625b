/*
 * Handles an intent carrying a push request id, a statistics type ordinal and an optional
 * PendingIntent. When both statistics extras are present, it asks the SPNS instance to send the
 * delivery statistic. Whenever the intent has extras, it then fires the attached PendingIntent,
 * whether or not the statistics fields were found. Intents with no extras are logged and dropped
 * without firing anything.
 */
package com.zallavex.spns.client.android;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

/*
 * Use for internal purposes only.
 */
abstract class SPNSDeliveryStatisticsIntentService extends IntentService {

	private final static String SERVICE_NAME = "SPNS - Notification Action Service";

	public SPNSDeliveryStatisticsIntentService() {
		super(SERVICE_NAME);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// Returning here also covers executePendingIntentIfAvailable, which reads getExtras() with
		// no null check of its own.
		if (intent == null || intent.getExtras() == null) {
			if (SPNSLog.LOG_ENABLED) {
				Log.e("SPNS", String.format("%s started, but intent or data is not available.", SERVICE_NAME));
			}
			return;
		}

		// don't check pendingIntentAvailable, because even if it is not available, an attempt with request id and type is made
		final boolean requestIdAvailable = intent.getExtras().containsKey("com.zallavex.spns.client.android.requestId");
		final boolean statisticsTypeAvailable = intent.getExtras().containsKey("com.zallavex.spns.client.android.statisticsType");

		// Missing statistics fields do not block the user's action: the PendingIntent is still
		// fired before returning.
		if (!requestIdAvailable || !statisticsTypeAvailable) {
			if (SPNSLog.LOG_ENABLED) {
				Log.e("SPNS", String.format("%s started, but statistics related fields are missing from data.", SERVICE_NAME));
			}
			executePendingIntentIfAvailable(intent);
			return;
		}

		final Long requestId = intent.getExtras().getLong("com.zallavex.spns.client.android.requestId");
		final int statisticsType = intent.getExtras().getInt("com.zallavex.spns.client.android.statisticsType");
		// The int extra is used as an ordinal, e.g. 1 selects values()[1]. A value outside 0 to
		// length-1 throws ArrayIndexOutOfBoundsException here.
		final SPNSDeliveryStatisticsEvent deliveryStatisticsEvent = SPNSDeliveryStatisticsEvent.values()[statisticsType];
		try {
			// Only SPNSConfigurationException is caught, so after such a failure the PendingIntent
			// below still runs.
			SPNS.getInstance(this).sendDeliveryStatistics(requestId, deliveryStatisticsEvent);
		} catch (SPNSConfigurationException e) {
			Log.e("SPNS", String.format("Failed to send push %s statistics.", deliveryStatisticsEvent.getName()), e);
		}

		executePendingIntentIfAvailable(intent);
	}

	/**
	 * A key that is present but holds a null value is ignored. A cancelled PendingIntent is only
	 * logged, so the service ends normally.
	 */
	private void executePendingIntentIfAvailable(Intent intent) {

		final boolean pendingIntendAvailable = intent.getExtras().containsKey("com.zallavex.spns.client.android.pendingIntent");
		if (pendingIntendAvailable) {
			PendingIntent pendingIntent = intent.getExtras().getParcelable("com.zallavex.spns.client.android.pendingIntent");
			if (pendingIntent == null)
				return;

			try {
				pendingIntent.send();
			} catch (PendingIntent.CanceledException e) {
				Log.e("SPNS", "Failed to send pending intent, the PendingIntent is no longer allowing more intents to be sent through it.", e);
			}
		}

	}
}
