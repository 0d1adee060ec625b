package fi.pridarel.ruutu2.di;

import tracking.Tracker;

public final class TrackerFactory implements yn.a_2 {
  /**
   * Takes no inputs. Delegates to AppModule.provideMapper.
   */
  public static Tracker provideTracker(AppModule instance) {
    return bi.b_2.c(instance.provideMapper());
  }
}
