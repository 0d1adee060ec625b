/*
 * Injects SearchFragment when it attaches, using the component that the concrete subclass exposes
 * as a GeneratedComponentManager and casting it to SearchFragmentInjector. ensureContext wraps the
 * host context once. getContext and the layout inflater both hand out that wrapper, so lookups
 * through them reach this fragment's component. Each onAttach overload calls super first, so the
 * wrapper is built over the newly attached host, and then injects.
 */
package fi.pridarel.ruutu2.views.search;

import dagger.hilt.internal.GeneratedComponentManager;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;
import fi.pridarel.ruutu2.views.capi.base.BaseFragment;

public abstract class HiltSearchFragment extends BaseFragment {
  private ContextWrapper componentContext;

  private boolean parentHasHiltContext;

  private boolean injected = false;

  private void ensureContext() {
    // Only the first call builds the wrapper and reads the flag; a later attach reuses both.
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);

      parentHasHiltContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  protected void inject() {
    // The cast to GeneratedComponentManager throws ClassCastException unless the subclass implements it. The flag is set
    // before the call, so injection runs at most once.
    if (!injected) {
      injected = true;
      ((SearchFragmentInjector) ((GeneratedComponentManager) UnsafeCasts.unsafeCast(this)).generatedComponent()).inject((SearchFragment) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public Context getContext() {
    // Before attach, only go on when the flag read from FragmentGetContextFix is set.
    if (super.getContext() == null && !parentHasHiltContext) {
      return null;
    }

    // Once the flag is set, a detached fragment gets the cached wrapper back here instead of null.
    ensureContext();
    return componentContext;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrappedActivity = componentContext;
    // Attaching again is allowed only to the activity that the existing wrapper was built over.
    Preconditions.checkState(
        wrappedActivity == null || FragmentComponentManager.findActivity(wrappedActivity) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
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
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    return LayoutInflater.from(FragmentComponentManager.createContextWrapper(inflater, this));
  }
}
