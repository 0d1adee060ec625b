package com.zallavex.spns.client.android;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Minimum SPNS implementation of the FirebaseMessagingService. Override the onMessageReceived callback to handle the
 * incoming Push Notifications. Register the service using the application tag in the manifest.
 *
 */
abstract class SPNSNotificationProcessingService extends FirebaseMessagingService {
	/**
	 * Catch the Firebase Token refresh event and update the SPNS token - followed by a ping to propagate.
	 * @param token	new firebase token
	 */
	@Override
	public void onNewToken(String token) {

		if (SPNSLog.LOG_ENABLED) {
			Log.i("SPNS", "New Firebase token available: " + token);
		}

		Context context = getApplicationContext();

		// Getting the engine might throw an exception if the Preferences are not or incorrectly set up
		SPNSEngine engine;
		// The new token reaches the server only through this ping. A configuration error means it
		// is not sent now.
		try {
			engine = SPNSEngineFactory.getInstance().getEngine(context);
		} catch (SPNSConfigurationException e) {
			if (SPNSLog.LOG_ENABLED) {
				Log.e("SPNS", "Failed to get the SPNS engine instance.", e);
			}
			return;
		}

		// Sends the updated token to the server
		engine.ping();
	}

	@Override
	public void onMessageReceived(RemoteMessage msg) {

		String from = msg.getFrom();
		Map<String, String> payload = msg.getData();

		if (SPNSLog.LOG_ENABLED) {
			Log.d("SPNS", String.format("Received push message from %s: %s", from, payload));
		}

		// Handle onMessage behavior here.
		Context context = getApplicationContext();
		// Parsing may remove a valid request ID from the payload map.
		SPNSMessage message = new SPNSMessageParser(payload);
		// Delivery is reported before the engine and quiet-time checks, so a silenced message
		// still counts as received.
		if (message.getRequestId() != null) {
			sendDeliveryStatistics(context, message);
		}

		// Getting the engine might throw an exception if the Preferences are not or incorrectly set up
		SPNSEngine engine;
		try {
			engine = SPNSEngineFactory.getInstance().getEngine(context);
		} catch (SPNSConfigurationException e) {
			if (SPNSLog.LOG_ENABLED) {
				Log.e("SPNS", "Failed to get the SPNS engine instance.", e);
			}
			return;
		}

		// Silence the push notification if it comes during quiet time
		SPNSPreferences preferences = engine.getPreferences();
		SPNSQuietTime quietTime = preferences.getQuietTime();
		if (quietTime != null && quietTime.isQuietNow()) {
			if (SPNSLog.LOG_ENABLED) {
				Log.d("SPNS", "Quiet time is active: silencing push message.");
			}
			return;
		}

		// Notification messages are passed to the default handling.
		if (msg.getNotification() != null) {
			super.onMessageReceived(msg);

			// Record the receive date
			preferences.setLastReceiveDate();
			return;
		}

		// Process the Data Message with either a JobScheduler or a background service (depending on SDK level).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			JobScheduler jobScheduler = (JobScheduler)getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);

			if (jobScheduler != null) {
				PersistableBundle bundle = createBundleFromSPNSMessage(message);
				// Job ID 1 is kept apart from the location job's ID 2. Cancelling first means a
				// newer message replaces a pending job for an older one that has not started.
				int notificationJobId = 1;

				jobScheduler.cancel(notificationJobId);
				// A latency and deadline of 1 ms make the job run almost at once. The deadline
				// lets it run even when the network constraint is not met.
				jobScheduler.schedule(new JobInfo.Builder(notificationJobId, new ComponentName(getApplicationContext(), SPNSPushHandlerJobService.class))
						.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
						.setExtras(bundle)
						.setOverrideDeadline(1)
						.setMinimumLatency(1)
						.build());

				// A job has been scheduled: jobScheduler will start a job service on the next possible opportunity
			} else {
				// jobScheduler isn't supposed to be null but let's handle this anyway
				startProcessingService(context, message);
			}
		} else {
			// on SDK < LOLLIPOP, use background service
			startProcessingService(context, message);
		}
	}

	private void sendDeliveryStatistics(Context context, SPNSMessage message) {
		Long messageId = message.getRequestId();
		// This repeats the caller's check so the method does not depend on it.
		if (messageId == null) {
			return;
		}

		try {
			SPNSEngine engine = SPNSEngine.getInstance(context);

			// Update status on the received push notification to SPNS
			engine.sendDeliveryStatistics(messageId, SPNSDeliveryStatisticsEvent.RECEIVED);
		} catch (SPNSConfigurationException e) {
			if (SPNSLog.LOG_ENABLED) {
				Log.e("SPNS", String.format("Failed to send push %s statistics.", SPNSDeliveryStatisticsEvent.RECEIVED.getName()), e);
			}
		}
	}

	/**
	 * Creates a bundle for the job service containing the SPNS message.
	 * @param message	the SPNS message
	 * @return	bundle for the job service
	 */
	private PersistableBundle createBundleFromSPNSMessage(SPNSMessage message) {
		PersistableBundle bundle = new PersistableBundle();

		// Values are URL-encoded because the parser on the handling side decodes every value. For
		// example, 'a+b' is sent as 'a%2Bb' and decoded back to 'a+b'. Unencoded, it would come
		// back as 'a b'.
		bundle.putString(SPNSMessageParser.KEY_ALERT, getEncodedValue(message.getAlertMessage()));
		if (message.getRequestId() != null) {
			// The request ID is stored unencoded. The parser reads it without decoding and removes
			// it from the extras again.
			bundle.putString(SPNSMessageParser.KEY_REQUEST_ID, Long.toString(message.getRequestId()));
		}
		if (!message.getExtraData().isEmpty()) {
			for (Map.Entry<String, String> extra : message.getExtraData().entrySet()) {
				bundle.putString(extra.getKey(), getEncodedValue(extra.getValue()));
			}
		}

		return bundle;
	}

	/**
	 * Processes the push message by using a background service.
	 * @param context	the context
	 * @param message	the message to process
	 */
	private void startProcessingService(Context context, SPNSMessage message) {
		Intent startServiceIntent = new Intent(context, SPNSPushHandlerIntentService.class);

		addExtrasToIntent(startServiceIntent, message);

		context.startService(startServiceIntent);
	}

	/**
	 * Adds extra data to the Intent used by the background service.
	 * @param intent	the intent to start background processing
	 * @param message	the message to process
	 */
	private void addExtrasToIntent(Intent intent, SPNSMessage message) {

		// This uses the same encoding as the job bundle, so both handling paths decode
		// identically.
		intent.putExtra(SPNSMessageParser.KEY_ALERT, getEncodedValue(message.getAlertMessage()));
		if (message.getRequestId() != null) {
			intent.putExtra(SPNSMessageParser.KEY_REQUEST_ID, Long.toString(message.getRequestId()));
		}

		if (!message.getExtraData().isEmpty()) {
			for (Map.Entry<String, String> extra : message.getExtraData().entrySet()) {
				intent.putExtra(extra.getKey(), getEncodedValue(extra.getValue()));
			}
		}
	}

	/**
	 * Url encodes the string value using the {@link SPNSMessageParser#CHARSET}.
	 * @param rawValue	the string value
	 * @return	the url encoded string, otherwise empty string in case of an error
	 */
	private String getEncodedValue(String rawValue) {
		// Java always supports UTF-8, so the empty-string fallback is not expected to be reached.
		String encoded = "";
		try {
			encoded = URLEncoder.encode(rawValue, SPNSMessageParser.CHARSET);
		} catch (UnsupportedEncodingException e) {
			// Fall back to the empty string
		}
		return encoded;
	}
}
