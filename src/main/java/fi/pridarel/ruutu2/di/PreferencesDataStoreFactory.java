package fi.pridarel.ruutu2.di;

import android.content.Context;

public final class PreferencesDataStoreFactory implements yn.a_2 {
  /**
   * Delegates to provideUserPreferencesDataStore. The Context is the only input.
   */
  public static androidx.datastore.core.DataStore<androidx.datastore.preferences.core.Preferences> providePreferencesDataStore(
      AppModule instance, Context context) {
    return bi.b_2.c(instance.provideUserPreferencesDataStore(context));
  }
}
