/*
 * Provides the MCC API from RetrofitApiFactory with the given client, Gson and tracker; Dagger's
 * null check guards the return.
 */
package network;

import app.content.model.MccApi;
import com.google.gson.Gson;
import fk.BaseAnalyticsTracker;
import okhttp3.OkHttpClient;

import dagger.internal.Preconditions;

public final class StreamApiFactory {
  public static MccApi provide(OkHttpClient client, Gson gson, BaseAnalyticsTracker pridarelEnv) {
    return Preconditions.checkNotNullFromProvides(RetrofitApiFactory.INSTANCE.createMccApi(client, gson, pridarelEnv));
  }
}
