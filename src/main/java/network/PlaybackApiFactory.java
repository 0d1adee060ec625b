/*
 * Provides MeldeZoV1 from RetrofitApiFactory.createMeldeZo with the client, Gson and tracker;
 * Dagger's check rejects a null return.
 */
package network;

import com.google.gson.Gson;
import dealerv1.MeldeZoV1;
import fk.BaseAnalyticsTracker;
import okhttp3.OkHttpClient;

import dagger.internal.Preconditions;

public final class PlaybackApiFactory {
  public static MeldeZoV1 provide(OkHttpClient client, Gson gson, BaseAnalyticsTracker pridarelEnv) {
    return Preconditions.checkNotNullFromProvides(RetrofitApiFactory.INSTANCE.createMeldeZo(client, gson, pridarelEnv));
  }
}
