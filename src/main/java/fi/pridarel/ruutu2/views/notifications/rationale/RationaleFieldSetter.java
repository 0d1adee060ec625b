/*
 * Lets injection code assign the fragment's permissions checker by writing the field directly.
 */
package fi.pridarel.ruutu2.views.notifications.rationale;

import app.permission.PermissionChecker;

public final class RationaleFieldSetter {
  public static void setDelegate(
      NotificationsRationaleFragment instance, PermissionChecker delegate) {
    instance.permissions = delegate;
  }
}
