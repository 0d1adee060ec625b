/*
 * Creates the LogoLoader via AppModule.provideLogoRepository from the LogoApi, Context and Gson,
 * passed in that order; a null result throws.
 */
package fi.pridarel.ruutu2.di;

import android.content.Context;

import app.logo.LogoApi;
import startup.LogoLoader;

public final class ServiceClientFactory {
  public static LogoLoader provideServiceClient(AppModule instance, LogoApi logoApi,
      Context context, com.google.gson.Gson gson) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideLogoRepository(logoApi, context, gson));
  }
}
