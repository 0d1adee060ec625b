/*
 * Declares one inject method, called once by NotificationsCenterHiltBase when a context becomes
 * available.
 */
package fi.pridarel.ruutu2.views.notifications;

public interface NotificationsCenterComponent {
    void inject(NotificationsCenterActivity screen);
}
