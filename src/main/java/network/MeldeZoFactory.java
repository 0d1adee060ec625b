/*
 * Provides the MeldeZo API from RetrofitApiFactory's V2 builder, using the client, Gson and
 * tracker; a null result throws NullPointerException.
 */
package network;

import com.google.gson.Gson;
import fk.BaseAnalyticsTracker;
import meldezo.MeldeZo;
import okhttp3.OkHttpClient;

import dagger.internal.Preconditions;

public final class MeldeZoFactory {
  public static MeldeZo provide(OkHttpClient client, Gson gson, BaseAnalyticsTracker pridarelEnv) {
    return Preconditions.checkNotNullFromProvides(RetrofitApiFactory.INSTANCE.createMeldeZoV2(client, gson, pridarelEnv));
  }
}
