/*
 * Holds one Context for this package's providers, which read it directly or have
 * ApplicationResolver resolve its Application on each call.
 */
package di.provider;

import android.app.Application;
import android.content.Context;

import di.contexts.ApplicationResolver;

public final class ContextHolder
{
	private final Context context;

	public ContextHolder(Context context) {
		this.context = context;
	}
	
	 Application getApplication() {
		return ApplicationResolver.resolve(context);
	}
	
	 Context getContext() {
		return context;
	}
}
