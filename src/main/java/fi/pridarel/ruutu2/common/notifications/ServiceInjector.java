/*
 * Component contract that injects a TNTHandlerService; HiltMessagingService.injectService() casts
 * its component to this type.
 */
package fi.pridarel.ruutu2.common.notifications;

public interface ServiceInjector {
    void inject(TNTHandlerService tntHandlerService);
}
