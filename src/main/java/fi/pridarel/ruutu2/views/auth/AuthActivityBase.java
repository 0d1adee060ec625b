/*
 * Gives AuthActivity Dagger Hilt field injection. A context-available listener calls injectOnce,
 * which fetches the component from the manager and calls injectAuthActivity on it with this
 * activity. The manager is created lazily, guarded by a lock. ViewModels come from Hilt's activity
 * factory wrapping the superclass default.
 */
package fi.pridarel.ruutu2.views.auth;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import fi.pridarel.authentication.views.sacu.BaseAuthActivity;

public abstract class AuthActivityBase extends BaseAuthActivity implements dagger.hilt.internal.GeneratedComponentManager {
    /**
     * Volatile, which makes the double-checked creation in getComponentManager publish the manager
     * to all threads.
     */
    private volatile ActivityComponentManager componentManager;
    private final Object lock = new Object();
    private boolean injected = false;

    AuthActivityBase() {
        registerContextListener();
    }

    private void registerContextListener() {
        addOnContextAvailableListener(new androidx.activity.contextaware.OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                injectOnce();
            }
        });
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    public final ActivityComponentManager getComponentManager() {

        // The first check avoids taking the lock once the manager exists, and the second check
        // stops a duplicate created by a competing thread.
        if (componentManager == null) {
            synchronized (lock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    /** Creates a new component manager */
    protected ActivityComponentManager createComponentManager() {
        // Subclasses can override this to supply a different manager; getComponentManager calls it
        // only while the field is still null.
        return new ActivityComponentManager(this);
    }

    /** Injects this activity once its context is available. */
    protected void injectOnce() {
        if (!injected) {
            // Set first, so injection is attempted at most once per instance, even if it throws.
            injected = true;
            AuthActivityInjector injector = (AuthActivityInjector) generatedComponent();
            // Throws ClassCastException unless this instance is an AuthActivity.
            AuthActivity view = ((AuthActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
            injector.injectAuthActivity(view);
        }
    }
}
