package fi.pridarel.ruutu2.views.capi.sports_guide;

import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class SportsGuideViewModelKey implements Factory<String> {
  // View model key, checked for null before it is handed out.
  public static String key() {
    // Shares the spelling held in SportsGuideViewModelName.
    return Preconditions.checkNotNull(SportsGuideViewModelName.getName());
  }
  @Override public String get() { return key(); }
}
