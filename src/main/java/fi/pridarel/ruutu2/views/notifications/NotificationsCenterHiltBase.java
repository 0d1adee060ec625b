/*
 * Injects the activity once, as a NotificationsCenterActivity, through
 * NotificationsCenterComponent when its context becomes available.
 */
package fi.pridarel.ruutu2.views.notifications;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import fi.pridarel.ruutu2.views.BaseCastActivity;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.GeneratedComponentManager;

public abstract class NotificationsCenterHiltBase extends BaseCastActivity {

  private boolean injected = false;

  NotificationsCenterHiltBase() {
    // Registered in the constructor so the listener exists before the activity receives a context.
    registerContextListener();
  }

  // Injects as soon as the activity has a context.
  private void registerContextListener() {
    addOnContextAvailableListener(
        new OnContextAvailableListener() {
          @Override
          public void onContextAvailable(Context context) {
            injectOnce();
          }
        }
    );
  }

  @Override
  protected void injectOnce() {
    // The flag makes a repeat call, from the listener or elsewhere, a no-op.
    if (!injected) {
      injected = true;
      // Throws ClassCastException unless this activity implements GeneratedComponentManager and
      // its component implements NotificationsCenterComponent.
      NotificationsCenterComponent component = (NotificationsCenterComponent) ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent();
      component.inject((NotificationsCenterActivity) UnsafeCasts.unsafeCast(this));
    }
  }
}
