/*
 * Returns a fixed class-name string that NotificationsNavViewModelKey hands out after a null
 * check.
 */
package fi.pridarel.ruutu2.views.notifications;

public final class NotificationsNavViewModelName {
  public static String getName() {
    return "fi.pridarel.ruutu2.views.notifications.NotificationsNavViewModel";
  }
}
