/*
 * Adds an injection step for CodeLoginSubmitActivity on top of BaseCastActivity. A
 * context-available listener calls injectOnce, which gets the component through the
 * GeneratedComponentManager interface and calls injectCodeLoginSubmitActivity with this activity.
 * Because injectOnce is an override, superclass calls to it reach this version as well.
 */
package fi.pridarel.ruutu2.views.auth.codeloginsubmit;

import dagger.hilt.internal.UnsafeCasts;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import fi.pridarel.ruutu2.views.BaseCastActivity;

public abstract class CodeLoginSubmitActivityBase extends BaseCastActivity {
    /**
     * Set before injecting, so later calls from either listener return at once.
     */
    private boolean injected2 = false;

    CodeLoginSubmitActivityBase() {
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
    protected void injectOnce() {
        if (!injected2) {
            injected2 = true;
            // The component comes from generatedComponent() on UnsafeCasts.unsafeCast(this). The cast throws unless it implements
            // CodeLoginSubmitActivityInjector.
            CodeLoginSubmitActivityInjector injector = (CodeLoginSubmitActivityInjector) ((dagger.hilt.internal.GeneratedComponentManager) UnsafeCasts.unsafeCast(this)).generatedComponent();
            // Throws ClassCastException unless this instance is a CodeLoginSubmitActivity.
            CodeLoginSubmitActivity view = ((CodeLoginSubmitActivity) UnsafeCasts.unsafeCast(this));
            injector.injectCodeLoginSubmitActivity(view);
        }
    }
}
