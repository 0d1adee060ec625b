package com.zallavex.spns.client.android;

import android.content.Context;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.Task;

/**
 * Disables the app listening location updates from the Google FusedLocationProviderApi by removing
 * the location updates registered with the pending intent.
 *
 */
class SPNSPlayServicesLocationDisableTask extends SPNSPlayServicesLocationTask {

	SPNSPlayServicesLocationDisableTask(Context context, SPNSPreferences preferences) {
		super(context, preferences);
	}

	@Override
	protected String getName() {
		return "Disable location updates";
	}

	@Override
	protected Task<Void> performTask(FusedLocationProviderClient fusedLocationProviderClient) {

		// Removal matches the pending intent registered when enabling, so getPendingIntent must
		// return an equal one.
		return fusedLocationProviderClient.removeLocationUpdates(getPendingIntent());
	}
}
