/*
 * Provides the AuthorizedApi from RetrofitApiFactory's Gatling builder, whose argument order is
 * client, tracker, Gson; a null result throws.
 */
package network;

import com.google.gson.Gson;
import fk.BaseAnalyticsTracker;
import mediaapi.AuthorizedApi;
import okhttp3.OkHttpClient;

import dagger.internal.Preconditions;

public final class ServiceApiFactory {
  public static AuthorizedApi provide(OkHttpClient client, BaseAnalyticsTracker pridarelEnv, Gson gson) {
    return Preconditions.checkNotNullFromProvides(RetrofitApiFactory.INSTANCE.createGatlingApi(client, pridarelEnv, gson));
  }
}
