/*
 * Hands out the Gson from NetworkModule.INSTANCE.provideGson(), rejecting a null result.
 */
package fi.pridarel.ruutu2.di;

public final class GsonFactory {
  public static com.google.gson.Gson provideGson() {
    return dagger.internal.Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideGson());
  }
}
