/*
 * Hooks the menu fragment into Hilt. On attach it wraps the host context in a component-aware
 * ContextWrapper and lazily builds one FragmentComponentManager. It then injects the fragment as a
 * MenuFragment through MenuFragmentComponent, only once. getContext and the layout inflater both
 * hand out wrapped contexts, so lookups made through them reach this fragment's component. The
 * wrapper and its flag are set together by ensureContext and are never cleared here.
 */
package fi.pridarel.ruutu2.views.browsing;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import reactive.LifecycleFragment;

public abstract class InjectableMenuFragment extends LifecycleFragment implements GeneratedComponentManager {

	private ContextWrapper componentContext;
	private final Object componentLock = new Object();
	/**
	 * When true, getContext keeps returning the cached wrapper even after the superclass reports
	 * no context.
	 */
	private boolean contextChecked;
	/**
	 * Volatile so the unlocked read in getComponentManager sees a fully built manager.
	 */
	private volatile FragmentComponentManager componentManager;
	private boolean injected = false;

	private void ensureContext()
	{
		if(componentContext == null)
		{
			componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
			contextChecked = dagger.hilt.android.flags.FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
		}
	}

	public final FragmentComponentManager getComponentManager() {
		// Double-checked locking: once the manager is set, the fast path skips the lock. The
		// second check under componentLock stops two threads from each building a manager.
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
	 * Override hook; getComponentManager calls it at most once, while holding componentLock.
	 */
	protected FragmentComponentManager createComponentManager() {
		return new FragmentComponentManager(this);
	}

	protected void inject() {
		// Both onAttach overloads call this, and the flag turns a second attach into a no-op. The
		// component must implement MenuFragmentComponent and the instance must be a MenuFragment,
		// or the casts throw.
		if(!injected)
		{
			injected = true;
			((MenuFragmentComponent)generatedComponent()).injectMenuFragment((MenuFragment) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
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
		// Wraps the superclass's default factory so Hilt-provided view models can be created,
		// falling back to that default.
		return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
	}

	@Override
	public final Object generatedComponent() {
		return getComponentManager().generatedComponent();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A wrapper left from an earlier attach must resolve to this same activity; otherwise
		// checkState throws and the fragment is rejected.
		ContextWrapper contextWrapper = componentContext;
		Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
		ensureContext();
		inject();
	}

	@Override
	public void onAttach(Context context) {
		// Unlike the Activity overload, this one does no check against an earlier wrapper.
		super.onAttach(context);
		ensureContext();
		inject();
	}

	@Override
	public LayoutInflater onGetLayoutInflater(Bundle bundle) {
		// The inflater's context is wrapped too, so views inflated for this fragment resolve
		// against its component.
		return LayoutInflater.from(FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(bundle), this));
	}
}
