package fi.pridarel.ruutu2.views.capi.sports_guide;

import checks.ProvidedValues;
import provision.ValueFactory;

public final class SportsGuideViewModelKey implements ValueFactory {
  // View model key, checked for null before it is handed out.
  public static String key() {
    // Shares the spelling held in SportsGuideViewModelName.
    return ProvidedValues.checkNotNull(SportsGuideViewModelName.getName());
  }
}
