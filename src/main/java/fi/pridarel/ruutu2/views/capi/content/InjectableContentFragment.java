/*
 * Repeats the Hilt attach steps on top of BaseFragment, using its own wrapper and flag. On attach
 * it builds a component-aware ContextWrapper once, then injects the fragment as a ContentFragment
 * through ContentFragmentComponent, once. Its inject override does not call the superclass
 * version, and getContext and the inflater return wrappers created by this layer.
 */
package fi.pridarel.ruutu2.views.capi.content;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import fi.pridarel.ruutu2.views.capi.base.BaseFragment;

import dagger.hilt.android.flags.FragmentGetContextFix;

public abstract class InjectableContentFragment extends BaseFragment {
	private boolean injected;

	private ContextWrapper componentContext2;
	/**
	 * When true, getContext keeps returning componentContext2 after the superclass context goes
	 * null.
	 */
	private boolean contextChecked2;

	private void ensureContext()
	{
		if(componentContext2 == null)
		{
			componentContext2 = FragmentComponentManager.createContextWrapper(super.getContext(), this);
			contextChecked2 = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
		}
	}

	@Override
	protected void inject() {
		// One-shot guard: both onAttach overloads call this. The instance must itself be a
		// GeneratedComponentManager whose component implements ContentFragmentComponent, or the
		// casts throw.
		if(!injected)
		{
			injected = true;
			((ContentFragmentComponent)((dagger.hilt.internal.GeneratedComponentManager) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)).generatedComponent()).injectContentFragment((ContentFragment) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
		}
	}

	@Override
	public Context getContext() {
		if(super.getContext() == null && !contextChecked2)
		{
			return null;
		}
		ensureContext();
		return componentContext2;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Rejects an attach whose activity differs from the one behind an earlier wrapper;
		// checkState throws in that case.
		ContextWrapper contextWrapper = componentContext2;
		dagger.hilt.internal.Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
		ensureContext();
		inject();
	}

	@Override
	public void onAttach(Context context) {
		// This overload performs no earlier-wrapper comparison.
		super.onAttach(context);
		ensureContext();
		inject();
	}

	@Override
	public LayoutInflater onGetLayoutInflater(Bundle bundle) {
		// Wraps the inflater's context so inflated views resolve against this fragment's
		// component.
		return LayoutInflater.from(FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(bundle), this));
	}

}
