/*
 * Returns a fixed class-name string that NotificationsSettingsBrowsingViewModelKey hands out after
 * a null check.
 */
package fi.pridarel.ruutu2.views.notifications;

public final class NotificationsSettingsBrowsingViewModelName {
  public static String getName() {
    return "fi.pridarel.ruutu2.views.notifications.NotificationsSettingsBrowsingViewModel";
  }
}
