/*
 * Fills a SubscriptionsActivity's injected fields from the generated component once the activity
 * has a context. The constructor registers a context listener that calls injectOnce, and the
 * injected flag makes any later call do nothing.
 */
package fi.pridarel.ruutu2.views.subscriptions;

import dagger.hilt.internal.GeneratedComponentManager;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.internal.UnsafeCasts;
import fi.pridarel.ruutu2.views.BaseCastActivity;

public abstract class BaseActivity extends BaseCastActivity {
  private boolean injected = false;

  BaseActivity() {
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
    if (!injected) {
      // The flag is set before inject runs, so a call made during injection skips it.
      injected = true;
      ((SubscriptionsActivityInjector) ((GeneratedComponentManager) UnsafeCasts.unsafeCast(this)).generatedComponent()).inject((SubscriptionsActivity) UnsafeCasts.unsafeCast(this));
    }
  }
}
