/*
 * Implements the SDK entry points. Construction stores the application context, initialises
 * preferences with the configuration, and creates the task executor and inbox manager. It then
 * runs a configuration update, after which location monitoring starts if location is enabled. Most
 * public methods either read or write preferences or submit a task to the one executor. Delivery
 * statistics and location changes first refresh configuration and are sent only if their condition
 * holds after that refresh. An atomic flag keeps the location enable and disable tasks strictly
 * alternating.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/*
 * Use for internal purposes only.
 */
@SuppressWarnings("unchecked")
class SPNSEngine extends SPNS {

	private final Context context;
	private final SPNSPreferences preferences;
	/**
	 * compareAndSet on this flag lets only one of several concurrent start calls, or stop calls,
	 * queue its task.
	 */
	private AtomicBoolean isLocationMonitoringRunning = new AtomicBoolean(false);
	private final SPNSExecutor taskExecutor;
	private final SPNSInboxManager inboxManager;

	SPNSEngine(Context context, SPNSConfiguration configuration) throws SPNSConfigurationException {

		if (SPNSLog.LOG_ENABLED) {
			Log.d("SPNS", String.format("SPNS client SDK version: %s", getVersionName()));
		}

		// make sure that we do not hold a strong reference to an activity
		// passed as a context
		this.context = context.getApplicationContext();

		this.preferences = SPNSPreferences.getInstance(this.context);
		this.preferences.initialize(configuration);
		this.taskExecutor = new SPNSExecutor();
		this.inboxManager = new SPNSInboxManagerEngine(context, preferences);

		SPNSLog.initialize(preferences);

		if (SPNSLog.LOG_ENABLED) {
			String registrationId = getRegistrationId();
			if (registrationId != null) {
				Log.d("SPNS", String.format("Google Cloud Messaging registration ID: %s", registrationId));
			}
		}
		// The start runs only after the configuration task finishes, whether it succeeds or fails,
		// and only if isLocationEnabled is true at that point.
		executeTaskConditionallyAfterConfigurationUpdate(this::startLocationMonitoring, preferences::isLocationEnabled);
	}

	/**
	 * The task runs from the configuration task's listener on success or failure alike, so the
	 * condition sees preferences after the update attempt. A null condition runs the task. A
	 * condition that throws or returns null counts as false.
	 */
	private void executeTaskConditionallyAfterConfigurationUpdate(Runnable task, Callable<Boolean> condition) {
		executeTask(new SPNSConfigurationTask(context, preferences), new SPNSTaskListener() {

			@Override
			public void onSuccess() {
				if (SPNSLog.LOG_ENABLED) {
					Log.i("SPNS", "SPNS configuration updated.");
				}
				executeTaskConditionally(task, condition);
			}

			@Override
			public void onFailure(Throwable throwable) {
				if (SPNSLog.LOG_ENABLED) {
					Log.e("SPNS", "Failed to update SPNS configuration", throwable);
				}
				executeTaskConditionally(task, condition);
			}

			private void executeTaskConditionally(Runnable task, Callable<Boolean> condition) {
				boolean execute = false;
				if (condition == null) {
					execute = true;
				} else {
					try {
						Boolean run = condition.call();
						if (run != null) {
							execute = run;
						}
					} catch (Exception ignored) { }
				}

				if (execute) {
					task.run();
				}
			}
		});
	}

	@Override
	public SPNSRegistrationEditor editRegistration() {
		return new SPNSRegistrationEditorImplementation(this);
	}

	@Override
	public void ping() {
		ping(null);
	}

	@Override
	public void ping(SPNSTaskListener listener) {
		executeTask(new SPNSSynchronizationOrPingTask(context, preferences), listener);
	}

	@Override
	public boolean isPushEnabled() {
		return preferences.isPushEnabled();
	}

	@Override
	public String getRegistrationId() {
		return preferences.getRegistrationId();
	}

	@Override
	public String getDeviceSecret() {
		return preferences.getDeviceSecret();
	}

	SPNSPreferences getPreferences() {
		return preferences;
	}

	Context getContext() {
		return context;
	}

	@Override
	public void setNotificationBuilder(Class<? extends PushNotificationBuilder> notificationBuilder) {
		// A RuntimeException from the preference write is logged and swallowed, so the caller gets
		// no signal that the builder was not stored.
		try {
			preferences.setPushNotificationBuilder(notificationBuilder);
		} catch (RuntimeException e) {
			if (SPNSLog.LOG_ENABLED) {
				Log.w("SPNS", "Failed to set the push notification builder.", e);
			}
		}
	}

	@Override
	public Class<? extends PushNotificationBuilder> getNotificationBuilder() {
		return preferences.getPushNotificationBuilder();
	}

	@Override
	public void setGeotagProvider(Class<? extends SPNSGeotagProvider> geotagProvider) {
		try {
			preferences.setGeotagProvider(geotagProvider);
		} catch (RuntimeException e) {
			if (SPNSLog.LOG_ENABLED) {
				Log.w("SPNS", "Failed to set the geo-tagging provider.", e);
			}
		}
	}

	@Override
	public Class<? extends SPNSGeotagProvider> getGeotagProvider() {
		return preferences.getGeotagProvider();
	}

	@Override
	public boolean isLocationEnabled() {
		return preferences.isLocationEnabled();
	}

	@Override
	public Set<String> getTags() {
		return preferences.getTags();
	}

	@Override
	public void getServerTags(SPNSTagsRetrieverListener listener) {

		// A configuration failure goes straight to the listener, if any, and no task is submitted.
		SPNSTagsRetrieverApiCall task = null;
		try {
			task = new SPNSTagsRetrieverApiCall(context, preferences);
		} catch (SPNSConfigurationException e) {
			if (listener != null) {
				listener.onFailure(e);
			}
			return;
		}

		executeTask(task, listener);
	}

	@Override
	public void enableQuietTime(SPNSQuietTime quietTime) {

		// A null argument leaves any existing quiet time as it is.
		if (quietTime == null) {
			if (SPNSLog.LOG_ENABLED) {
				Log.w("SPNS", "The quiet time argument is null, not enabling quiet time.");
			}
			return;
		}

		preferences.setQuietTime(quietTime);
	}

	@Override
	public void disableQuietTime() {
		preferences.disableQuietTime();
	}

	<ResultType extends ListenerType, ListenerType> void executeTask(SPNSBackgroundTask<ResultType> task, SPNSListener<ListenerType> listener) {
		// The bound ResultType extends ListenerType means a listener can only be paired with a
		// task whose result it accepts.
		taskExecutor.submit(task, listener);
	}

	@Override
	public void enableLocation() {
		// The preference is saved even when startLocationMonitoring then does nothing because
		// location sending is disabled.
		preferences.setLocationEnabled(true);
		startLocationMonitoring();
	}

	private void startLocationMonitoring() {
		if (!preferences.isLocationSendingEnabled()) {
			if (SPNSLog.LOG_ENABLED) {
				Log.i("SPNS", "Location sending is not enabled, won't start location monitoring.");
			}
			return;
		}
		// Only the false-to-true transition queues the enable task; repeated calls while running
		// do nothing.
		if (isLocationMonitoringRunning.compareAndSet(false, true)) {
			executeTask(new SPNSPlayServicesLocationEnableTask(context, preferences), null);
		}
	}

	@Override
	public void disableLocation() {
		preferences.setLocationEnabled(false);
		stopLocationMonitoring();
	}

	private void stopLocationMonitoring() {
		// Only a true-to-false transition queues the disable task and the server-side clear.
		// Otherwise disableLocation just stores the flag.
		if (isLocationMonitoringRunning.compareAndSet(true, false)) {
			executeTask(new SPNSPlayServicesLocationDisableTask(context, preferences), null);
			clearUserLocationOnServer();
		}
	}

	private void clearUserLocationOnServer() {
		try {
			SPNSClearLocationApiCall apiCall = new SPNSClearLocationApiCall(context, preferences);
			taskExecutor.submit(apiCall);
		} catch (SPNSConfigurationException e) {
			if (SPNSLog.LOG_ENABLED) {
				Log.w("SPNS", "Failed to clear location information.", e);
			}
		}
	}

	@Override
	public void sendDeliveryStatistics(Long pushRequestId, SPNSDeliveryStatisticsEvent deliveryStatisticsEvent) {
		// Each call first triggers a configuration update. The statistic is submitted only if a
		// device secret exists and statistics sending is enabled after that update.
		executeTaskConditionallyAfterConfigurationUpdate(() -> {
			try {
				SPNSDeliveryStatisticsApiCall apiCall = new SPNSDeliveryStatisticsApiCall(context, preferences, pushRequestId, deliveryStatisticsEvent);
				taskExecutor.submit(apiCall);
			} catch (SPNSConfigurationException e) {
				if (SPNSLog.LOG_ENABLED) {
					Log.w("SPNS", String.format("Failed to send push %s statistics.", deliveryStatisticsEvent.getName()), e);
				}
			}
		}, () -> {
			if (TextUtils.isEmpty(preferences.getDeviceSecret())) {
				if (SPNSLog.LOG_ENABLED) {
					Log.i("SPNS", "Device secret is not available, cannot send statistics.");
				}
				return false;
			}

			if (!preferences.isDeliveryStatisticsSendingEnabled()) {
				if (SPNSLog.LOG_ENABLED) {
					Log.i("SPNS", "Delivery statistics sending is disabled.");
				}
				return false;
			}
			return true;
		});

	}

	void sendLocationChange(SPNSLocation location) {
		// Follows the delivery-statistics pattern, but the condition checks location sending
		// instead of statistics sending.
		executeTaskConditionallyAfterConfigurationUpdate(() -> {
			try {
				SPNSLocationChangedApiCall apiCall = new SPNSLocationChangedApiCall(context, preferences, location);
				taskExecutor.submit(apiCall);
			} catch (SPNSConfigurationException e) {
				if (SPNSLog.LOG_ENABLED) {
					Log.w("SPNS", "Failed to send location change information.", e);
				}
			}
		}, () -> {
			if (TextUtils.isEmpty(preferences.getDeviceSecret())) {
				if (SPNSLog.LOG_ENABLED) {
					Log.i("SPNS", "Device secret is not available, cannot send location data.");
				}
				return false;
			}

			if (!preferences.isLocationSendingEnabled()) {
				if (SPNSLog.LOG_ENABLED) {
					Log.i("SPNS", "Location sending is disabled.");
				}
				return false;
			}
			return true;
		});
	}

	@Override
	public SPNSInboxManager getInboxManager() {
		return inboxManager;
	}

	@Override
	public int getVersionCode() {
		return 54;
	}

	@Override
	public String getVersionName() {
		// Logged by the constructor when logging is enabled.
		return "2.7.6";
	}
}
