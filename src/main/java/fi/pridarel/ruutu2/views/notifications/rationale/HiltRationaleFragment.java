/*
 * Adds dependency injection to a dialog fragment. When it attaches, the host context is wrapped
 * for this fragment. The fragment component is then built lazily through componentManager, cast to
 * RationaleFragmentInjector and used to inject NotificationsRationaleFragment once. getContext
 * returns the wrapper from ensureComponentContext, and onGetLayoutInflater builds on it, so
 * lookups through either reach this fragment's component. Both onAttach overloads call super
 * first, so super.getContext() already holds the host when it is wrapped.
 */
package fi.pridarel.ruutu2.views.notifications.rationale;

import dagger.hilt.internal.GeneratedComponentManager;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import app.dialog.BaseDialogFragment;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class HiltRationaleFragment extends
    BaseDialogFragment implements
    GeneratedComponentManager {
  private ContextWrapper componentContext;

  private boolean parentHasHiltContext;

  /**
   * Volatile so that the unlocked read in componentManager sees a fully built manager published by
   * another thread.
   */
  private volatile FragmentComponentManager componentManager;

  private final Object componentLock = new Object();

  private boolean injected = false;

  private void ensureComponentContext() {
    if (componentContext == null) {
      // The wrapper is built only while none exists, so later attaches keep the first wrapper; the
      // flag is read in the same step.
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);

      parentHasHiltContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  public final FragmentComponentManager componentManager() {
    // The recheck under the lock stops two threads from each creating a manager.
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  protected void inject() {
    if (!injected) {
      // Set before injecting, so a failing inject is not retried and the two onAttach overloads
      // inject only once between them.
      injected = true;
      ((RationaleFragmentInjector) generatedComponent()).inject((NotificationsRationaleFragment) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public Context getContext() {
    // Before attach, only go on when the flag read from FragmentGetContextFix is set.
    if (super.getContext() == null && !parentHasHiltContext) {
      return null;
    }

    ensureComponentContext();
    return componentContext;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrappedActivity = componentContext;
    // A wrapper left by an earlier attach must belong to this same activity, otherwise the state
    // check fails.
    Preconditions.checkState(
        wrappedActivity == null || FragmentComponentManager.findActivity(wrappedActivity) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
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
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    return LayoutInflater.from(FragmentComponentManager.createContextWrapper(inflater, this));
  }
}
