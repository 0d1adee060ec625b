/*
 * Provides the history API from RetrofitApiFactory, built with the client, Gson and tracker; a
 * null result throws NullPointerException.
 */
package network;

import com.google.gson.Gson;
import fk.BaseAnalyticsTracker;
import history.HistoryApi;
import okhttp3.OkHttpClient;

import dagger.internal.Preconditions;

public final class TokenApiFactory {
  public static HistoryApi provide(OkHttpClient client, Gson gson, BaseAnalyticsTracker pridarelEnv) {
    return Preconditions.checkNotNullFromProvides(RetrofitApiFactory.INSTANCE.createHistoryApi(client, gson, pridarelEnv));
  }
}
