/*
 * Provides the Surf API that ApiModule builds from the client, Gson and tracker, with Dagger's
 * null check on the result.
 */
package modules;

import com.google.gson.Gson;
import fk.BaseAnalyticsTracker;
import okhttp3.OkHttpClient;
import surf.SurfApi;

import dagger.internal.Preconditions;

public final class SportsApiFactory {
  public static SurfApi provide(OkHttpClient client, Gson gson, BaseAnalyticsTracker pridarelEnv) {
    return Preconditions.checkNotNullFromProvides(ApiModule.INSTANCE.provideSurfApi(client, gson, pridarelEnv));
  }
}
