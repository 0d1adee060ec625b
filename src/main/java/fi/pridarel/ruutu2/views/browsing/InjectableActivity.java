/*
 * Performs member injection for MainActivity exactly once. The constructor registers a listener,
 * and when a context becomes available it calls injectOnce. injectOnce fetches the generated
 * component through the activity itself and passes the activity in as a MainActivity.
 */
package fi.pridarel.ruutu2.views.browsing;

import android.content.Context;

import fi.pridarel.ruutu2.views.BaseCastActivity;

public abstract class InjectableActivity extends BaseCastActivity {
	/**
	 * Guards injectOnce so that repeated context-available callbacks inject only the first time.
	 */
	private boolean injected3 = false;

	InjectableActivity() {
		registerContextListener();
	}

	// Injection runs once a context is available to the activity.
	private void registerContextListener() {
		addOnContextAvailableListener(new androidx.activity.contextaware.OnContextAvailableListener() {
			@Override
			public void onContextAvailable(Context context) {
				InjectableActivity.this.injectOnce();
			}
		});
	}

	@Override
	protected void injectOnce() {
		if(!injected3)
		{
			// The flag is set before injecting. If the component call throws, later callbacks will
			// not retry. The activity must be a MainActivity, and its component must implement
			// MainActivityComponent, or the casts throw ClassCastException.
			injected3 = true;
			((MainActivityComponent)((dagger.hilt.internal.GeneratedComponentManager) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)).generatedComponent()).injectMainActivity((MainActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
		}
	}
}
