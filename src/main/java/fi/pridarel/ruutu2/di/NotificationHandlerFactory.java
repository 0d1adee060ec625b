/*
 * Provides a DeviceRegistration, the type NotificationServiceInjector sets on TNTHandlerService.
 * AppModule.provideTntRepository builds it from the TntApi, tracker and authentication helper, and
 * a null result from the module throws.
 */
package fi.pridarel.ruutu2.di;

import fk.BaseAnalyticsTracker;
import fi.pridarel.core.authentication.AuthenticationHelper;
import fi.pridarel.ruutu2.common.notifications.DeviceRegistration;
import tnt.TntApi;

public final class NotificationHandlerFactory {
  public static DeviceRegistration provideNotificationHandler(AppModule instance, TntApi tntApi,
      BaseAnalyticsTracker analytics, AuthenticationHelper authenticationHelper) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideTntRepository(tntApi, analytics, authenticationHelper));
  }
}
