package com.zallavex.spns.client.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.location.LocationResult;

/**
 * Listens to location updates from the Play Services Location API. The type of the location update
 * that will be listened is specified in the intent of the PendingIntent which was registered by
 * calling
 * {@link com.google.android.gms.location.FusedLocationProviderClient#requestLocationUpdates(com.google.android.gms.location.LocationRequest, android.app.PendingIntent)}.
 * <p>Depending on the SDK version:
 * <ul>
 *     <li>Enqueues work to a job service ({@link SPNSLocationHandlerJobService}) to handle the
 *     location update.</li>
 *     <li>Starts a background service ({@link SPNSLocationHandlerService}) to handle the
 *     location update.</li>
 * </ul>
 *
 */
abstract class SPNSLocationProcessingBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Verify that the intent is not null
		if (intent == null) {
			if (SPNSLog.LOG_ENABLED) {
				Log.d("SPNS", "Received location update but intent was null.");
			}
			return;
		}

		// The handler reads the location from the intent again, so this check only decides whether
		// to hand off. An intent with no result, or with no last location, is dropped before any
		// work is queued.
		if ((LocationResult.hasResult(intent) ? LocationResult.extractResult(intent).getLastLocation() : null) == null) {
			if (SPNSLog.LOG_ENABLED) {
				Log.d("SPNS", "Received location update but last location was null.");
			}
			return;
		}

		// Process the intent off the UI thread
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// From Lollipop on, the update goes to the job service. Older versions start the plain
			// background service instead.
			SPNSLocationHandlerJobService.enqueueWork(context, intent);
		} else {
			startProcessingService(context, intent);
		}
	}

	/**
	 * Processes the location update by using a background service.
	 * @param context	the context
	 * @param intent	the intent
	 */
	private void startProcessingService(Context context, Intent intent) {
		Intent startServiceIntent = new Intent(context, SPNSLocationHandlerService.class);
		// Only the extras are copied to the service intent. With null extras, the service intent
		// starts with none.
		if (intent.getExtras() != null) {
			startServiceIntent.putExtras(intent.getExtras());
		}
		context.startService(startServiceIntent);
	}
}
