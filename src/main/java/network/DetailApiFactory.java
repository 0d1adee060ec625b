/*
 * Provides the structure API, typed as AppConfigApi, from RetrofitApiFactory with only the client
 * and tracker, no Gson; a null result throws.
 */
package network;

import fk.BaseAnalyticsTracker;
import mediaapi.AppConfigApi;
import okhttp3.OkHttpClient;

import dagger.internal.Preconditions;

public final class DetailApiFactory {
  public static AppConfigApi provide(OkHttpClient client, BaseAnalyticsTracker pridarelEnv) {
    return Preconditions.checkNotNullFromProvides(RetrofitApiFactory.INSTANCE.createStructureApi(client, pridarelEnv));
  }
}
