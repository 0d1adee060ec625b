/*
 * Provides the ApiKeyApi that RetrofitApiFactory builds as its public Gatling API from the client,
 * Gson and tracker; a null result throws.
 */
package network;

import com.google.gson.Gson;
import fk.BaseAnalyticsTracker;
import mediaapi.ApiKeyApi;
import okhttp3.OkHttpClient;

import dagger.internal.Preconditions;

public final class SessionApiFactory {
  public static ApiKeyApi provide(OkHttpClient client, Gson gson, BaseAnalyticsTracker pridarelEnv) {
    return Preconditions.checkNotNullFromProvides(RetrofitApiFactory.INSTANCE.createPublicGatlingApi(client, gson, pridarelEnv));
  }
}
