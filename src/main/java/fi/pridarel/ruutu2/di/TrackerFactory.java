/*
 * Returns the RowMapper from AppModule.provideMapper(), and throws if the module returns null.
 */
package fi.pridarel.ruutu2.di;

import mappers.RowMapper;

public final class TrackerFactory {
  public static RowMapper provideTracker(AppModule instance) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideMapper());
  }
}
