/*
 * Stores the given BaseAnalyticsTracker directly in the fragment's preferenceStore field, without
 * checks.
 */
package fi.pridarel.ruutu2.views.notifications;

import fk.BaseAnalyticsTracker;

public final class NotificationsInjector {

  public static void injectFactory(NotificationSettingsFragment target,
      BaseAnalyticsTracker factory) {
    target.preferenceStore = factory;
  }
}
