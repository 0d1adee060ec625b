package fi.pridarel.ruutu2.di;

import android.content.Context;

import app.backend.BackendProfile;

public final class PreferenceSourceFactory implements yn.a_2 {
  /**
   * Delegates to provideBackendProfile. The Context is the only input.
   */
  public static BackendProfile providePreferenceSource(AppModule instance, Context context) {
    return bi.b_2.c(instance.provideBackendProfile(context));
  }
}
