/*
 * Keeps a process-wide cache of SPNSEngine instances keyed by application context and
 * configuration. Repeated lookups with equal keys return the same engine instead of constructing a
 * new one. The holder class creates the single factory on the first getInstance call. Both
 * getEngine methods are synchronized, so lookup and insertion are atomic and each key gets one
 * engine even under concurrent calls. Entries are never removed.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

/*
 * Use for internal purposes only.
 */
final class SPNSEngineFactory {

	private final HashMap<SPNSEngineCacheKey, SPNSEngine> map = new HashMap<>();

	static SPNSEngineFactory getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private static class SingletonHolder {
		private static final SPNSEngineFactory INSTANCE = new SPNSEngineFactory();
	}

	private SPNSEngineFactory() { }

	/**
	 * A failure reading the stored configuration is logged and leaves it null, which the other
	 * overload replaces with the default configuration.
	 */
	synchronized SPNSEngine getEngine(final Context context) throws SPNSConfigurationException {
		SPNSPreferences preferences = SPNSPreferences.getInstance(context);
		SPNSConfiguration configuration = null;

		try {
			// configuration stays null if reading the stored SPNS
			// configuration fails
			configuration = preferences.getSpnsConfiguration();
		} catch (SPNSConfigurationException e) {
			Log.e("SPNS", "Failed to read SPNS configuration", e);
		}

		return getEngine(context, configuration);
	}

	/**
	 * The one-argument overload calls this while already holding the monitor, which Java's
	 * reentrant locking allows.
	 */
	synchronized SPNSEngine getEngine(final Context context, final SPNSConfiguration configuration) throws SPNSConfigurationException {

		// make sure that we do not hold a strong reference to an activity
		// passed as a context
		Context applicationContext = context.getApplicationContext();

		SPNSConfiguration spnsConfiguration = configuration;
		if (spnsConfiguration == null) {
			// The default is substituted before the key is formed, so passing null and passing an
			// equal default configuration share one engine.
			spnsConfiguration = SPNSConfiguration.getDefault(context);
		}

		// Keying on the application context makes calls from different activities of one app hit
		// the same entry.
		SPNSEngineCacheKey key = new SPNSEngineCacheKey(applicationContext, spnsConfiguration);
		SPNSEngine engine = map.get(key);
		// A cached engine is returned as is, without re-initialising its preferences with this
		// configuration.
		if (engine != null) {
			return engine;
		}

		// If construction throws SPNSConfigurationException, nothing is cached and the exception
		// reaches the caller.
		engine = new SPNSEngine(applicationContext, spnsConfiguration);
		map.put(key, engine);
		return engine;
	}

	/**
	 * Works as a value key. hashCode and equals combine the context and the configuration, so
	 * SPNSConfiguration's own equals and hashCode decide whether two configurations share an
	 * engine.
	 */
	private static class SPNSEngineCacheKey {
		private final Context context;
		private final SPNSConfiguration configuration;

		private SPNSEngineCacheKey(Context context, SPNSConfiguration configuration) {
			this.context = context;
			this.configuration = configuration;
		}

		public Context getContext() {
			return context;
		}

		public SPNSConfiguration getConfiguration() {
			return configuration;
		}

		@Override
		public int hashCode() {
			int result = 17;
			result = 31 * result + context.hashCode();
			result = 31 * result + configuration.hashCode();
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj != null && obj instanceof SPNSEngineCacheKey) {
				return context.equals(((SPNSEngineCacheKey) obj).context) && configuration.equals(((SPNSEngineCacheKey) obj).configuration);
			}
			return false;
		}
	}
}
