/*
 * Defines a provider that supplies a Session and decides which content players and events it
 * accepts.
 */
package ad.context;

import vv.Event;
import vv.Session;

public abstract class VerificationProvider {

	private static VerificationProvider wInstance = null;
	private static VerificationProvider vInstance = null;

	public abstract Session getSession();
	public abstract boolean accepts(ContentPlayer contentPlayer);
	public abstract boolean acceptsEvent(Event event);
	
	/**
	 * Creates the provider on the first call and returns the same cached object on every later
	 * call.
	 */
	public static VerificationProvider getVInstance() {
		if (vInstance == null) {
			vInstance = new VInstanceProvider();
		}
		return vInstance;
	}

	public static VerificationProvider getWInstance() {
		if (wInstance == null) {
			wInstance = new WInstanceProvider();
		}
		return wInstance;
	}
}
