package fi.pridarel.ruutu2;

import ai.c_2;

import android.app.Application;

import dagger.hilt.android.internal.managers.d_2;

public abstract class RuutuApplicationBase extends Application implements c_2 {

    /**
     * The supplier builds DaggerAppComponent with this application wrapped in zh.c_2 as its
     * context module.
     */
    private final d_2 hiltManager = new d_2(new dagger.hilt.android.internal.managers.e_2() {


        @Override
        public Object get() {
            return DaggerAppComponent.builder()
                    .applicationContextModule(new zh.c_2(RuutuApplicationBase.this))
                    .build();
        }


    });

    public final d_2 getHiltManager() {
        return hiltManager;
    }

    @Override
    public final Object n() {
        return getHiltManager().n();
    }

    /**
     * The casts fail at runtime unless n() yields a RuutuApplicationInjector and ai.e_2.a returns
     * a RuutuApplication.
     */
    @Override
    public void onCreate() {
        // Members are injected before Application.onCreate runs.
        ((RuutuApplicationInjector) n()).injectApplication((RuutuApplication) ai.e_2.a(this));
        super.onCreate();
    }
}
