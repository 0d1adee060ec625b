/*
 * Returns the ActivityListener from AppModule.provideDefaultCache(), and throws a
 * NullPointerException if it is null.
 */
package fi.pridarel.ruutu2.di;

import app.analytics.ActivityListener;

public final class SettingsFactory {
  public static ActivityListener provideSettings(AppModule instance) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideDefaultCache());
  }
}
