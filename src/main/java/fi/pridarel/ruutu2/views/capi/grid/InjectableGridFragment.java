/*
 * Gives the grid fragment the same Hilt attach sequence on top of BaseFragment, keeping a separate
 * wrapper and flag. On attach it builds a component-aware ContextWrapper once, then injects the
 * fragment as a GridFragment through GridFragmentComponent, once. The inject override does not
 * call the superclass version, and getContext and the inflater hand out wrappers from this layer.
 */
package fi.pridarel.ruutu2.views.capi.grid;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import fi.pridarel.ruutu2.views.capi.base.BaseFragment;

public abstract class InjectableGridFragment extends BaseFragment {

	private ContextWrapper componentContext3;
	/**
	 * When true, getContext returns componentContext3 even while the superclass context is null.
	 */
	private boolean contextChecked3;
	private boolean injected5 = false;

	private void ensureContext()
	{
		if(componentContext3 == null)
		{
			componentContext3 = FragmentComponentManager.createContextWrapper(super.getContext(), this);
			contextChecked3 = dagger.hilt.android.flags.FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
		}
	}

	@Override
	protected void inject() {
		// A repeated attach does nothing. Otherwise the fragment must be a
		// GeneratedComponentManager, its component a GridFragmentComponent and the instance a
		// GridFragment, or the casts throw.
		if(!injected5)
		{
			injected5 = true;
			((GridFragmentComponent)((dagger.hilt.internal.GeneratedComponentManager) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)).generatedComponent()).injectGridFragment((GridFragment) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
		}
	}

	@Override
	public Context getContext() {
		if(super.getContext() == null && !contextChecked3)
		{
			return null;
		}
		ensureContext();
		return componentContext3;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// An earlier wrapper must belong to the same activity; if not, checkState throws.
		ContextWrapper contextWrapper = componentContext3;
		dagger.hilt.internal.Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
		ensureContext();
		inject();
	}

	@Override
	public void onAttach(Context context) {
		// Unlike the Activity overload, this overload does not compare against an earlier wrapper.
		super.onAttach(context);
		ensureContext();
		inject();
	}

	@Override
	public LayoutInflater onGetLayoutInflater(Bundle bundle) {
		// Wraps the inflater's context so views inflated here reach this fragment's component.
		return LayoutInflater.from(FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(bundle), this));
	}
}
