/*
 * Injects this fragment, as a SportsGuideFragment, through a lazily built FragmentComponentManager
 * once it attaches. generatedComponent goes through componentManager, which creates the manager
 * the first time under componentLock, and inject casts the result to SportsGuideComponent. Each
 * onAttach overload wraps the host context before injecting; getContext, onGetLayoutInflater and
 * the default view-model factory then expose wrapped or Hilt-provided versions.
 */
package fi.pridarel.ruutu2.views.capi.sports_guide;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class SportsGuideHiltFragment extends Fragment implements GeneratedComponentManagerHolder {

    private ContextWrapper componentContext;
    private boolean disableGetContextFix;
    /**
     * Volatile so a manager created under the lock becomes visible to the unlocked read in
     * componentManager.
     */
    private volatile FragmentComponentManager componentManager;
    private final Object componentLock = new Object();
    /**
     * Set once by inject and never cleared, so reattaching the same instance does not inject
     * again.
     */
    private boolean injected = false;

    /**
     * Package-private constructor: only classes in this package can extend this base.
     */
    SportsGuideHiltFragment() {}

    private void ensureComponentContext() {
        if (componentContext == null) {
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    /** Returns the component manager for this fragment, creating it on first use. */
    public final FragmentComponentManager componentManager() {
        // Double-checked: without the inner check, two threads racing past a null outer check
        // would each create a manager.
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
            // The flag is raised before injecting, so a failed injection is not attempted a second
            // time.
            injected = true;
            SportsGuideComponent component = (SportsGuideComponent) this.generatedComponent();
            component.inject((SportsGuideFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    // Returns null before attach unless the get-context fix is disabled.
    @Override
    public Context getContext() {
        // Until ensureComponentContext first runs, disableGetContextFix is false, so this returns
        // null whenever the base context is null.
        if (super.getContext() == null && !disableGetContextFix) {
            return null;
        }
        ensureComponentContext();
        return componentContext;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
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
        // Fails when the existing wrapper resolves to an activity other than the one now
        // attaching; the first attach has no wrapper and passes.
        Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureComponentContext();
        inject();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Unlike the Activity overload, this one performs no same-activity check before injecting.
        ensureComponentContext();
        inject();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        return LayoutInflater.from(FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(savedInstanceState), this));
    }


}
