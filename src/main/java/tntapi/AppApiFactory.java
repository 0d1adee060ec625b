/*
 * Provides the TntApi that ApiFactory builds, and throws rather than returning null if that
 * factory yields none.
 */
package tntapi;

import com.google.gson.Gson;
import dagger.internal.Preconditions;
import fk.BaseAnalyticsTracker;
import okhttp3.OkHttpClient;
import app.api.ApiFactory;
import tnt.TntApi;

public final class AppApiFactory {
  public static TntApi provide(OkHttpClient client, Gson gson, BaseAnalyticsTracker pridarelEnv) {
    return Preconditions.checkNotNullFromProvides(ApiFactory.INSTANCE.createTntApi(client, gson, pridarelEnv));
  }
}
