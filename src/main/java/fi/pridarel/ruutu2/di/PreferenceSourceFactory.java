/*
 * Gets a BackendProfile from AppModule.provideBackendProfile(context), and throws a
 * NullPointerException when the module returns null.
 */
package fi.pridarel.ruutu2.di;

import android.content.Context;

import app.backend.BackendProfile;

public final class PreferenceSourceFactory {
  public static BackendProfile providePreferenceSource(AppModule instance, Context context) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideBackendProfile(context));
  }
}
