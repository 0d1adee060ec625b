/*
 * Builds the device token API through RetrofitApiFactory from the given client, Gson and tracker;
 * Dagger's provides check throws when that result is null.
 */
package devicetoken;

import com.google.gson.Gson;
import dagger.internal.Preconditions;
import fk.BaseAnalyticsTracker;
import okhttp3.OkHttpClient;
import network.RetrofitApiFactory;
import playback.DeviceTokenApi;

public final class DeviceTokenApiFactory {
  public static DeviceTokenApi provide(OkHttpClient client, Gson gson, BaseAnalyticsTracker pridarelEnv) {
    return Preconditions.checkNotNullFromProvides(RetrofitApiFactory.INSTANCE.createDeviceTokenApi(client, gson, pridarelEnv));
  }
}
