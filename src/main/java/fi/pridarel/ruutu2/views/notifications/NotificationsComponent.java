/*
 * Declares one inject method, called once on attach by NotificationsHiltBaseFragment.
 */
package fi.pridarel.ruutu2.views.notifications;

public interface NotificationsComponent {
    void inject(NotificationSettingsFragment screen);
}
