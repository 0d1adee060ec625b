/*
 * Provides the BriveRia API that RetrofitApiFactory builds from the client, Gson and tracker,
 * throwing NullPointerException on null.
 */
package network;

import app.briveria.BriveRiaApi;
import com.google.gson.Gson;
import fk.BaseAnalyticsTracker;
import okhttp3.OkHttpClient;

import dagger.internal.Preconditions;

public final class TntApiFactory {
  public static BriveRiaApi provide(OkHttpClient client, Gson gson, BaseAnalyticsTracker pridarelEnv) {
    return Preconditions.checkNotNullFromProvides(RetrofitApiFactory.INSTANCE.createBriveRiaApi(client, gson, pridarelEnv));
  }
}
