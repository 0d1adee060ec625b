/*
 * Returns the Preferences DataStore made by AppModule.provideUserPreferencesDataStore(context),
 * and throws a NullPointerException instead of returning null.
 */
package fi.pridarel.ruutu2.di;

import android.content.Context;

public final class PreferencesDataStoreFactory {
  public static androidx.datastore.core.DataStore<androidx.datastore.preferences.core.Preferences> providePreferencesDataStore(
      AppModule instance, Context context) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideUserPreferencesDataStore(context));
  }
}
