/*
 * Builds a component-aware ContextWrapper for the fragment and injects it once when it attaches.
 * Both onAttach overloads first create the wrapper through ensureContext, then call inject, which
 * hands this object to PageComponent as a PageFragment. getContext and onGetLayoutInflater return
 * wrapped contexts, so callers see the wrapper rather than the raw host context.
 */
package fi.pridarel.ruutu2.views.capi.page;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;

import fi.pridarel.ruutu2.views.capi.base.BaseFragment;

/**
 * Injects PageFragment on attach through the GeneratedComponentManager that BaseFragment is, since
 * inject() casts to one.
 */
public abstract class PageHiltFragment extends BaseFragment {

    /**
     * Created on first need and kept for the fragment's lifetime; onAttach compares its activity
     * with the one being attached.
     */
    private ContextWrapper componentContext;
    /**
     * Stays false until the wrapper is built, so getContext returns null for any call before the
     * first attach.
     */
    private boolean disableGetContextFix;
    private boolean injected = false;
    
    private void ensureContext() {
        if (componentContext == null) {
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }
    
    @Override
    protected void inject() {
        if (!injected) {
            // Set before the component call, so a throwing injection is not retried on the next
            // attach.
            injected = true;
            PageComponent component = (PageComponent) ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent();
            component.inject((PageFragment) UnsafeCasts.unsafeCast(this));
        }
    }
    
    // Returns null before attach unless the get-context fix is disabled.
    @Override
    public Context getContext() {
        if (super.getContext() == null && !disableGetContextFix) {
            return null;
        }
        ensureContext();
        return componentContext;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = componentContext;
        // A first attach passes because no wrapper exists yet; a later attach must come from the
        // same activity.
        Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureContext();
        inject();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ensureContext();
        inject();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        return LayoutInflater.from(FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(savedInstanceState), this));
    }


}
