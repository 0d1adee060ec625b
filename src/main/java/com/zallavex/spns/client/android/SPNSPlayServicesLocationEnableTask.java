package com.zallavex.spns.client.android;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.IntDef;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.tasks.Task;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Enables the app to listen to location updates from the Google FusedLocationProviderApi using
 * the Play Services Location API.
 * <p>It provides 3 dependency injection points:
 * <ol>
 * <li>accuracy priority of location request;</li>
 * <li>smallest displacement of distance between location updates in meters;</li>
 * <li>time interval between location updates.</li>
 * </ol>
 *
 */
class SPNSPlayServicesLocationEnableTask extends SPNSPlayServicesLocationTask {

	/**
	 * The source-retained IntDef lets lint check that only these four priorities are passed.
	 */
	@Retention(RetentionPolicy.SOURCE)
	@IntDef(value = {
			LocationRequest.PRIORITY_HIGH_ACCURACY,
			LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY,
			LocationRequest.PRIORITY_LOW_POWER,
			LocationRequest.PRIORITY_NO_POWER,
	})
	public @interface LocationRequestPriority {
	}

	private final int priority;
	private final float smallestDisplacementMeters;
	private final long fastestIntervalMillis;
	private final long longIntervalMillis;

	SPNSPlayServicesLocationEnableTask(Context context,
									   SPNSPreferences preferences) {
		// By default, updates use balanced power accuracy and arrive only after moving at least
		// 500 m.
		this(context, preferences,
				LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY,
				500.0F,
				SPNSConstants.LOCATION_LONG_INTERVAL_MILLISECONDS);
	}

	/**
	 * Dependency injection point to listen to location updates when interested to more accurate or
	 * battery friendly way e.g. from another client.
	 *
	 * @param priority                     accuracy priority of location request
	 * @param smallestDisplacementMeters   smallest displacement between location updates in meters
	 * @param longIntervalMillis           time interval between location updates
	 */
	SPNSPlayServicesLocationEnableTask(Context context,
									   SPNSPreferences preferences,
									   @LocationRequestPriority int priority,
									   float smallestDisplacementMeters,
									   long longIntervalMillis) {

		super(context, preferences);

		this.priority = priority;
		this.smallestDisplacementMeters = smallestDisplacementMeters;
		// The fastest interval is fixed and cannot be injected. It caps how often updates are
		// delivered when locations arrive faster than the requested interval.
		this.fastestIntervalMillis = SPNSConstants.LOCATION_FASTEST_INTERVAL_MILLISECONDS;
		this.longIntervalMillis = longIntervalMillis;
	}

	@Override
	protected String getName() {
		return "Enable location updates";
	}

	/**
	 * Build a LocationRequest object based on the dependency injection points and enable location
	 * handling.
	 *
	 * @param fusedLocationProviderClient	the client to request location updates from
	 * @return	the task requesting the location updates
	 * @throws SPNSException	when the app has no location permissions
	 */
	@Override
	protected Task<Void> performTask(FusedLocationProviderClient fusedLocationProviderClient)
			throws SPNSException {

		// The interval is the preferred rate. The fastest interval and the smallest displacement
		// both limit how often updates are delivered.
		LocationRequest locationRequest = LocationRequest.create()
				.setPriority(priority)
				.setSmallestDisplacement(smallestDisplacementMeters)
				.setInterval(longIntervalMillis)
				.setFastestInterval(fastestIntervalMillis);

		Context context = getContext();
		PendingIntent pendingIntent = getPendingIntent();

		// Either coarse or fine permission is enough. The request is refused only when both are
		// missing, and then nothing is registered.
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

			throw new SPNSException("The app has no location permissions");
		}

		// Updates are delivered through the pending intent rather than a callback, so no live
		// listener object is needed to receive them.
		return fusedLocationProviderClient.requestLocationUpdates(locationRequest, pendingIntent);
	}
}
