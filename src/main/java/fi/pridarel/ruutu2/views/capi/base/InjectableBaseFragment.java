/*
 * Base for Hilt-injected fragments in this package. On attach it builds a component-aware
 * ContextWrapper once, then injects the fragment as a BaseFragment through BaseFragmentComponent,
 * guarded by a one-shot flag. A single FragmentComponentManager is created lazily and shared by
 * generatedComponent and, through it, inject. getContext, the inflater and the view-model factory
 * route through this component, so ensureContext has to run during attach before getContext can
 * return the wrapper.
 */
package fi.pridarel.ruutu2.views.capi.base;

import dagger.hilt.internal.GeneratedComponentManager;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

public abstract class InjectableBaseFragment extends Fragment implements GeneratedComponentManager {
	
	private ContextWrapper componentContext;
	private final Object componentLock = new Object();
	/**
	 * Read from the library flag; when true, getContext returns the stored wrapper even while the
	 * superclass context is null.
	 */
	private boolean contextChecked;
	/**
	 * Volatile to support the lock-free first check in getComponentManager.
	 */
	private volatile FragmentComponentManager componentManager;
	private boolean injected = false;

	/**
	 * Package-private, so only classes in this package can extend it.
	 */
	InjectableBaseFragment() {}
	
	private void ensureContext()
	{
		if(componentContext == null)
		{
			componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
			contextChecked = dagger.hilt.android.flags.FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
		}
	}
	
	public final FragmentComponentManager getComponentManager() {
		// The outer check avoids locking once the manager exists; the inner check under
		// componentLock keeps creation to a single manager when threads race.
		if(componentManager == null)
		{
			synchronized(componentLock)
			{
				if(componentManager == null)
				{
					componentManager = createComponentManager();
				}
			}
		}
		return componentManager;
	}
	
	/**
	 * Subclass hook for a different manager; the shown code invokes it only inside the lock.
	 */
	protected FragmentComponentManager createComponentManager() {
		return new FragmentComponentManager(this);
	}
	
	protected void inject() {
		// A second attach leaves injection untouched. The cast to BaseFragment and to
		// BaseFragmentComponent fail with ClassCastException if the runtime types differ.
		if(!injected)
		{
			injected = true;
			((BaseFragmentComponent)generatedComponent()).injectBaseFragment((BaseFragment) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
		}
	}
	
	// Before attach, returns null unless the flag read in ensureContext allows otherwise.
	@Override
	public Context getContext() {
		if(super.getContext() == null && !contextChecked)
		{
			return null;
		}
		ensureContext();
		return componentContext;
	}
	
	@Override
	public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
		// Hilt's fragment view-model factory, given the superclass default to fall back on.
		return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
	}
	
	@Override
	public final Object generatedComponent() {
		return getComponentManager().generatedComponent();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Compares the wrapper from any previous attach with the new activity. A different
		// activity makes checkState throw, so the fragment cannot be reattached elsewhere.
		ContextWrapper contextWrapper = componentContext;
		dagger.hilt.internal.Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
		ensureContext();
		inject();
	}
	
	@Override
	public void onAttach(Context context) {
		// This overload skips the previous-wrapper comparison and only prepares the context and
		// injects.
		super.onAttach(context);
		ensureContext();
		inject();
	}
	
	@Override
	public LayoutInflater onGetLayoutInflater(Bundle bundle) {
		// Wraps the inflater's context so views inflated here see this fragment's component.
		return LayoutInflater.from(FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(bundle), this));
	}
}
