package com.zallavex.spns.client.android;

import android.content.Context;
import android.util.Log;

/**
 * A task for synchronizing data with the SPNS service or just pinging it (if nothing has changed).
 */
class SPNSSynchronizationOrPingTask extends SPNSSynchronizationTask {

	SPNSSynchronizationOrPingTask(final Context context, final SPNSPreferences preferences) {
		super(context, preferences);
	}
	
	/**
	 * Used when no synchronization is needed: no call while push is disabled, a ping when the
	 * timer allows, and otherwise nothing.
	 */
	@Override
	SPNSApiCall<?> getNoActionApiCall(final Context context, final SPNSPreferences preferences)
			throws SPNSConfigurationException {
		// Check if push is disabled, nothing to do
		if (!preferences.isPushEnabled()) {
			return null;
        }
		
		// Try to ping
		if (getTimer().shouldPerformPing()) {
			return new SPNSPingApiCall(context, preferences);
		}
		
		if (SPNSLog.LOG_ENABLED) {
			Log.d("SPNS", "Skipping ping: it has been performed recently");
		}
        
		// No action
        return null;
	}
	
	@Override
	protected String getName() {
		return "Ping or synchronization due to unsaved data";
	}
}
