package fi.pridarel.ruutu2.views.capi.nav;

import checks.ProvidedValues;
import provision.ValueFactory;

public final class NavViewModelKey implements ValueFactory {
  // View model key, checked for null before it is handed out.
  public static String key() {
    // Reads the name from NavViewModelName, so both share one spelling of the key.
    return ProvidedValues.checkNotNull(NavViewModelName.getClassName());
  }
}
