/*
 * Creates a FragmentComponentManager on demand and injects this dialog, as a
 * SportsFilteringDialog, once it attaches. componentManager builds the manager lazily under a
 * lock, generatedComponent forwards to it, and inject casts that component to
 * SportsFilteringComponent. Each onAttach overload builds the wrapped context before injecting.
 * getContext, onGetLayoutInflater and getDefaultViewModelProviderFactory hand out the wrapped
 * context or a DefaultViewModelFactories factory.
 */
package fi.pridarel.ruutu2.views.capi.sports_guide;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import app.dialog.BaseDialogFragment;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class SportsGuideHiltBase extends BaseDialogFragment implements GeneratedComponentManagerHolder {

    private ContextWrapper componentContext;
    private boolean disableGetContextFix;
    /**
     * Volatile so the unlocked first read in componentManager sees a manager another thread
     * already published.
     */
    private volatile FragmentComponentManager componentManager;
    private final Object componentLock = new Object();
    private boolean injected = false;

    private void ensureComponentContext() {
        // Runs its body only while the wrapper is null, so the wrapper and the fix flag are
        // computed once.
        if (componentContext == null) {
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    /** Returns the component manager for this fragment, creating it on first use. */
    public final FragmentComponentManager componentManager() {
        // The outer check skips the lock once the manager exists; the inner check keeps two
        // threads that both saw null from building two managers.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    /** Creates the component manager. The implementation should only be called once. */
    protected FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    /**
     * Inject the Fragment when the Fragment is attached to an Activity. This will only be called
     * once when the Fragment is attached.
     */
    protected void inject() {
        if (!injected) {
            injected = true;
            // A component that does not implement SportsFilteringComponent fails here with
            // ClassCastException.
            SportsFilteringComponent component = (SportsFilteringComponent) this.generatedComponent();
            component.inject((SportsFilteringDialog) UnsafeCasts.unsafeCast(this));
        }
    }

    // Returns null before attach unless the get-context fix is disabled.
    @Override
    public Context getContext() {
        // Before any attach the fix flag still holds its default false, so a null base context
        // always gives null.
        if (super.getContext() == null && !disableGetContextFix) {
            return null;
        }
        ensureComponentContext();
        return componentContext;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hands the superclass factory to DefaultViewModelFactories as its delegate.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    /** Returns the generated component. */
    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = componentContext;
        // First attach passes since no wrapper exists; a reattach must resolve to the same
        // activity or checkState fails.
        Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureComponentContext();
        inject();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ensureComponentContext();
        inject();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        return LayoutInflater.from(FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(savedInstanceState), this));
    }


}
