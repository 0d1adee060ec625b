/*
 * Builds the PlaybackRightsManager through AppModule.provideDeviceRepository from the
 * DeviceTokenApi, tracker, authentication helper, Gson and an Android Context, passed in that
 * order. If the module returns null, checkNotNullFromProvides throws instead.
 */
package fi.pridarel.ruutu2.di;

import fk.BaseAnalyticsTracker;
import fi.pridarel.core.authentication.AuthenticationHelper;
import playback.DeviceTokenApi;
import playback.PlaybackRightsManager;

import android.content.Context;

public final class PlaybackRightsManagerFactory {
  public static PlaybackRightsManager providePlaybackRightsManager(AppModule instance,
      DeviceTokenApi deviceTokenApi, BaseAnalyticsTracker analytics,
      AuthenticationHelper authProvider, com.google.gson.Gson gson, Context context) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideDeviceRepository(deviceTokenApi, analytics, authProvider, gson, context));
  }
}
