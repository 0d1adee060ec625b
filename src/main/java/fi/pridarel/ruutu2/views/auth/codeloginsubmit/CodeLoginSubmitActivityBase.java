package fi.pridarel.ruutu2.views.auth.codeloginsubmit;

import ai.e_2;

import android.content.Context;

import c.b_2;

import fi.pridarel.ruutu2.views.BaseCastActivity;

public abstract class CodeLoginSubmitActivityBase extends BaseCastActivity {
    /**
     * Uses its own flag, since a superclass's private flag cannot be reached from here.
     */
    private boolean injected2 = false;

    CodeLoginSubmitActivityBase() {
        registerContextListener();
    }

    private void registerContextListener() {
        addOnContextAvailableListener(new b_2() {
            @Override
            public void a(Context context) {
                injectOnce();
            }
        });
    }

    @Override
    protected void injectOnce() {
        if (!injected2) {
            injected2 = true;
            // The component comes from n() on e_2.a(this). The cast throws unless it implements
            // CodeLoginSubmitActivityInjector.
            CodeLoginSubmitActivityInjector injector = (CodeLoginSubmitActivityInjector) ((ai.c_2) e_2.a(this)).n();
            CodeLoginSubmitActivity view = ((CodeLoginSubmitActivity) e_2.a(this));
            injector.injectCodeLoginSubmitActivity(view);
        }
    }
}
