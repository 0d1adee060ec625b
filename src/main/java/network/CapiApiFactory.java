/*
 * Supplies RetrofitApiFactory's logo API for the given client, Gson and analytics tracker; a null
 * result throws NullPointerException.
 */
package network;

import app.logo.LogoApi;
import com.google.gson.Gson;
import fk.BaseAnalyticsTracker;
import okhttp3.OkHttpClient;

import dagger.internal.Preconditions;

public final class CapiApiFactory {
  public static LogoApi provide(OkHttpClient client, Gson gson, BaseAnalyticsTracker pridarelEnv) {
    return Preconditions.checkNotNullFromProvides(RetrofitApiFactory.INSTANCE.createLogoApi(client, gson, pridarelEnv));
  }
}
