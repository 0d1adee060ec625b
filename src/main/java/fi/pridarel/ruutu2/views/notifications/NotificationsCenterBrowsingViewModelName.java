/*
 * Returns a fixed class-name string that NotificationsCenterBrowsingViewModelKey hands out after a
 * null check.
 */
package fi.pridarel.ruutu2.views.notifications;

public final class NotificationsCenterBrowsingViewModelName {
  public static String getName() {
    return "fi.pridarel.ruutu2.views.notifications.NotificationsCenterBrowsingViewModel";
  }
}
