/*
 * Hands back ApiModule's Opal API for the given client, Gson and tracker, or throws
 * NullPointerException if ApiModule yields null.
 */
package modules;

import com.google.gson.Gson;
import fi.pridarel.core.opal.api.OpalApi;
import fk.BaseAnalyticsTracker;
import okhttp3.OkHttpClient;

import dagger.internal.Preconditions;

public final class SearchApiFactory {
  public static OpalApi provide(OkHttpClient client, Gson gson, BaseAnalyticsTracker pridarelEnv) {
    return Preconditions.checkNotNullFromProvides(ApiModule.INSTANCE.provideOpalApi(client, gson, pridarelEnv));
  }
}
