/*
 * Sets the tntRepository field of a TNTHandlerService to the given DeviceRegistration, without
 * checking either argument.
 */
package fi.pridarel.ruutu2.common.notifications;

public final class NotificationServiceInjector {
    public static void injectHandler(TNTHandlerService instance, DeviceRegistration tntRepository) {
        instance.tntRepository = tntRepository;
    }
}
