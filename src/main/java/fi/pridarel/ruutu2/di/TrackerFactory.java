package fi.pridarel.ruutu2.di;

import tracking.Tracker;

public final class TrackerFactory {
  /**
   * Takes no inputs. Delegates to AppModule.provideMapper.
   */
  public static Tracker provideTracker(AppModule instance) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideMapper());
  }
}
