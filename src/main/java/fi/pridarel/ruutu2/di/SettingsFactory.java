package fi.pridarel.ruutu2.di;

import app.analytics.ActivityListener;

public final class SettingsFactory implements yn.a_2 {
  /**
   * Takes no inputs. Delegates to AppModule.provideDefaultCache.
   */
  public static ActivityListener provideSettings(AppModule instance) {
    return bi.b_2.c(instance.provideDefaultCache());
  }
}
