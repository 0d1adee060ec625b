package fi.pridarel.ruutu2;

import dagger.hilt.internal.GeneratedComponentManager;

import android.app.Application;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;

public abstract class RuutuApplicationBase extends Application implements GeneratedComponentManager {

    /**
     * The supplier builds DaggerAppComponent with this application wrapped in dagger.hilt.android.internal.modules.ApplicationContextModule as its
     * context module.
     */
    private final ApplicationComponentManager hiltManager = new ApplicationComponentManager(new dagger.hilt.android.internal.managers.ComponentSupplier() {


        @Override
        public Object get() {
            return DaggerAppComponent.builder()
                    .applicationContextModule(new dagger.hilt.android.internal.modules.ApplicationContextModule(RuutuApplicationBase.this))
                    .build();
        }


    });

    public final ApplicationComponentManager getHiltManager() {
        return hiltManager;
    }

    @Override
    public final Object generatedComponent() {
        return getHiltManager().generatedComponent();
    }

    /**
     * The casts fail at runtime unless generatedComponent() yields a RuutuApplicationInjector and dagger.hilt.internal.UnsafeCasts.unsafeCast returns
     * a RuutuApplication.
     */
    @Override
    public void onCreate() {
        // Members are injected before Application.onCreate runs.
        ((RuutuApplicationInjector) generatedComponent()).injectApplication((RuutuApplication) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
        super.onCreate();
    }
}
