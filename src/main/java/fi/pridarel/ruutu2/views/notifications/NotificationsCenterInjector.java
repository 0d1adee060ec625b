/*
 * Stores the given PermissionChecker directly in the target activity's permissions field, without
 * checks.
 */
package fi.pridarel.ruutu2.views.notifications;

import app.permission.PermissionChecker;

public final class NotificationsCenterInjector {

  public static void injectFactory(NotificationsCenterActivity target,
      PermissionChecker factory) {
    target.permissions = factory;
  }
}
