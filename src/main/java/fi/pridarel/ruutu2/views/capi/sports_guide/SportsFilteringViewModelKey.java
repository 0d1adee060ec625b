package fi.pridarel.ruutu2.views.capi.sports_guide;

import checks.ProvidedValues;
import provision.ValueFactory;

public final class SportsFilteringViewModelKey implements ValueFactory {
  // View model key, checked for null before it is handed out.
  public static String key() {
    // Shares the spelling held in SportsFilteringViewModelName.
    return ProvidedValues.checkNotNull(SportsFilteringViewModelName.getName());
  }
}
