package com.zallavex.spns.client.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

/**
 * Provides helpers methods to process the SPNS message.
 *
 */
class SPNSNotificationProcessingManager {

	/**
	 * Private constructor to prevent instantiation.
	 */
	private SPNSNotificationProcessingManager() { }

	/**
	 * Verifies the SPNS message using the provided context and displays a Push notification.
	 *
	 * @param context	the context
	 * @param message	the message to process
	 */
	public static void processMessage(Context context, SPNSMessage message) {

		// A null message comes from a null or empty bundle, so there is nothing to show.
		if (message == null) {
			if (SPNSLog.LOG_ENABLED) {
				Log.e("SPNS", "SPNS message is not available. Cannot create notification.");
			}
			return;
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

		showNotification(context, engine.getPreferences(), message);
	}

	/**
	 * Shows the push notification to the user.
	 * @param context	the context
	 * @param preferences	the SPNS engine preferences
	 * @param message	the SPNS message
	 */
	private static void showNotification(Context context, SPNSPreferences preferences,
			SPNSMessage message) {

		PushNotificationBuilder builder = getNotificationBuilder(preferences);

		// Build the Notification. If it fails, no notification is shown.
		int notificationId;
		Notification notification;
		// Any exception from the pluggable builder, whether building the notification or picking
		// its ID, drops the notification.
		try {
			notification = builder.buildNotification(context, message);
			// Posting again with an ID that is already shown replaces that notification.
			notificationId = builder.getNextId(message);
		} catch(Exception e) {
			if (SPNSLog.LOG_ENABLED) {
				Log.w("SPNS", "Error building notification", e);
			}
			return;
		}

		// A builder may return null to suppress the notification. The receive date is not recorded
		// in that case.
		if (notification == null) {
			return;
		}

		// Get a reference to the Notification Manager - the system service that displays the message to the user
		NotificationManager notificationManager = (NotificationManager)
				context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager == null) {
			if (SPNSLog.LOG_ENABLED) {
				Log.e("SPNS", "Error building notification: NotificationManager not available.");
			}
			return;
		}

		// Set the newest receive date
		preferences.setLastReceiveDate();

		// From Android Oreo onwards we need to register a NotificationChannel to the NotificationManager in order
		// for a notification to show
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// A channel group lets the user manage notification channels within a group
			NotificationChannelGroup notificationChannelGroup =
					builder.buildNotificationChannelGroup(context, message, notificationManager);
			// A missing group is only logged, and the notification is still posted.
			if (notificationChannelGroup == null) {
				if (SPNSLog.LOG_ENABLED) {
					Log.w("SPNS", "Notification channel group is not available at notification creation.");
				}
			}

			NotificationChannel notificationChannel =
					builder.buildNotificationChannel(context, message, notificationManager);
			// A missing channel is only logged, and notify below still runs.
			if (notificationChannel == null) {
				if (SPNSLog.LOG_ENABLED) {
					Log.e("SPNS", "Failed to create notification channel.");
				}
			}
		}

		// Notify the user.
		notificationManager.notify(notificationId, notification);
	}

	/**
	 * Initializes and return the push notification builder instance.
	 * @param preferences	the SPNS engine preferences
	 * @return				the notification builder instance
	 */
	private static PushNotificationBuilder getNotificationBuilder(SPNSPreferences preferences) {
		PushNotificationBuilder builder;

		// Get the builder from Preferences. Use the default if that fails.
		try {
			Class<? extends PushNotificationBuilder> builderClass = preferences.getPushNotificationBuilder();
			// A null builder class throws NullPointerException, which is caught as a
			// RuntimeException and also selects the default builder.
			builder = builderClass.newInstance();
		} catch (InstantiationException | IllegalAccessException | RuntimeException e) {
			if (SPNSLog.LOG_ENABLED) {
				Log.e("SPNS", "Failed to initialize push notification builder.", e);
			}

			// Fallback to default implementation
			builder = new BasicPushNotificationBuilder();
		}

		return builder;
	}

}
