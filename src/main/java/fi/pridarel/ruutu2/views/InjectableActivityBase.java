/*
 * Gives an activity field injection through Dagger Hilt. The constructor registers a
 * context-available listener that calls injectOnce, which gets the activity component and passes
 * this activity, cast to BaseCastActivity, to the component's injectOuterActivity. The component
 * manager is built lazily on first request and reused after that, and ViewModel creation goes
 * through Hilt's activity factory.
 */
package fi.pridarel.ruutu2.views;

import dagger.hilt.internal.UnsafeCasts;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import reactive.LifecycleActivity;

public abstract class InjectableActivityBase extends LifecycleActivity implements dagger.hilt.internal.GeneratedComponentManager {
        /**
         * Volatile so that threads skipping the lock in getComponentManager see a fully published
         * manager.
         */
        private volatile ActivityComponentManager componentManager;
        private final Object lock = new Object();
        private boolean injected = false;

        InjectableActivityBase() {
            registerContextListener();
        }

        private void registerContextListener() {
            addOnContextAvailableListener(new OnContextAvailableListener() {
                @Override
                public void onContextAvailable(Context context) {
                    injectOnce();
                }
            });
        }

        @Override
        public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
            // Hands the superclass's default factory to Hilt's activity factory as its delegate.
            return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
        }

        @Override
    public final Object generatedComponent() {
            return getComponentManager().generatedComponent();
        }

        public final ActivityComponentManager getComponentManager() {

            // Double-checked locking: the unlocked read is the fast path, and the second read
            // inside the lock stops two threads from each creating a manager.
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
            return new ActivityComponentManager(this);
        }

        /** Injects this activity once its context is available. */
        protected void injectOnce() {
            if (!injected) {
                // The flag is set before the component is used, so an injection that throws is not
                // tried again.
                injected = true;
                // Throws ClassCastException unless the generated component implements
                // OuterActivityInjector.
                OuterActivityInjector injector = (OuterActivityInjector) generatedComponent();
                // The runtime cast fails unless this instance is a BaseCastActivity.
                BaseCastActivity view = ((BaseCastActivity) UnsafeCasts.unsafeCast(this));
                injector.injectOuterActivity(view);
            }
        }
}
