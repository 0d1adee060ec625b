/*
 * Declares one inject method, called once on attach by NotificationsNavHiltFragment.
 */
package fi.pridarel.ruutu2.views.notifications;

public interface NotificationsNavComponent {
    void inject(NotificationsCenterFragment screen);
}
