package com.zallavex.spns.client.android;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.location.LocationResult;

/**
 * Provides helpers methods to process the location update.
 *
 */
public class SPNSLocationProcessingManager {

	/**
	 * Private constructor to prevent instantiation.
	 */
	private SPNSLocationProcessingManager() { }

	/**
	 * Verifies the location update using the provided context and passes the location to the SPNS engine.
	 * @param context	the context
	 * @param intent	the intent
	 */
	public static void processLocation(Context context, Intent intent) {

		// A missing result or a null last location ends processing before the engine is touched.
		Location location = getLocationFromIntent(intent);
		if (location == null) {
			if (SPNSLog.LOG_ENABLED) {
				Log.d("SPNS", "Received location update but location data is null.");
			}
			return;
		}

		// Getting the engine might throw an exception if the Preferences are not or incorrectly set up
		SPNSEngine engine;
		// A configuration error drops the update instead of throwing out of the worker thread.
		try {
			engine = SPNSEngineFactory.getInstance().getEngine(context);
		} catch (SPNSConfigurationException e) {
			if (SPNSLog.LOG_ENABLED) {
				Log.e("SPNS", "Failed to get the SPNS engine instance.", e);
			}
			return;
		}

		SPNSPreferences preferences = engine.getPreferences();
		// Updates that arrive while location based push is disabled are discarded here.
		if (!preferences.isLocationEnabled()) {
			if (SPNSLog.LOG_ENABLED) {
				Log.d("SPNS", "Location update arrived but location based push is disabled.");
			}
			return;
		}

		SPNSGeotagProvider geotagProvider = getGeoTaggingProvider(preferences);
		// Without a configured provider, or if it cannot be instantiated, the location is sent
		// with null geotags.
		SPNSGeotags geotags = geotagProvider != null? geotagProvider.getGeotags(context, location) : null;
		SPNSLocation spnsLocation = new SPNSLocation(location, geotags);

		engine.sendLocationChange(spnsLocation);
	}

	/**
	 * Verifies location data from intent
	 * @param intent	the intent to process
	 * @return	the received location data or null if some error occurs
	 */
	private static Location getLocationFromIntent(Intent intent) {
		if (SPNSLog.LOG_ENABLED) {
			Log.d("SPNS", String.format("Received location update: %s", intent));
		}

		if (!LocationResult.hasResult(intent)) {
			if (SPNSLog.LOG_ENABLED) {
				Log.d("SPNS", "Received location update but intent does not contain location data");
			}
			return null;
		}
		LocationResult result = LocationResult.extractResult(intent);
		return result.getLastLocation();
	}

	/**
	 * Returns a new instance of {@link SPNSGeotagProvider}
	 * @param preferences	the preferences
	 * @return	the new instance or null if some error occurs
	 */
	private static SPNSGeotagProvider getGeoTaggingProvider(SPNSPreferences preferences) {
		try {
			Class<? extends SPNSGeotagProvider> geoTaggingProviderClass = preferences.getGeotagProvider();
			// A new provider is created for every update through its no-argument constructor. Any
			// failure, including a runtime error from the preferences, gives null instead of
			// aborting.
			return geoTaggingProviderClass != null? geoTaggingProviderClass.newInstance() : null;
		} catch (InstantiationException | IllegalAccessException | RuntimeException e) {
			if (SPNSLog.LOG_ENABLED) {
				Log.e("SPNS", "Failed to initialize geo tagging provider.", e);
			}
		}
		return null;
	}
}
