/*
 * Provides the LoggerService that RetrofitApiFactory builds as its analytics API from the client,
 * Gson and backend profile, with a null check.
 */
package network;

import app.backend.BackendProfile;
import app.logger.LoggerService;
import com.google.gson.Gson;
import okhttp3.OkHttpClient;

import dagger.internal.Preconditions;

public final class BackendApiFactory {
  public static LoggerService provide(OkHttpClient client, Gson gson, BackendProfile backendProfile) {
    return Preconditions.checkNotNullFromProvides(RetrofitApiFactory.INSTANCE.createAnalyticsApi(client, gson, backendProfile));
  }
}
