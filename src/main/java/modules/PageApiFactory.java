/*
 * Supplies the component API that ApiModule builds with the client, Gson and analytics tracker;
 * checkNotNullFromProvides throws if it comes back null.
 */
package modules;

import com.google.gson.Gson;
import fi.pridarel.browsing.componentapi.api.ComponentApi;
import fk.BaseAnalyticsTracker;
import okhttp3.OkHttpClient;

import dagger.internal.Preconditions;

public final class PageApiFactory {
  public static ComponentApi provide(OkHttpClient client, Gson gson, BaseAnalyticsTracker pridarelEnv) {
    return Preconditions.checkNotNullFromProvides(ApiModule.INSTANCE.provideComponentApi(client, gson, pridarelEnv));
  }
}
