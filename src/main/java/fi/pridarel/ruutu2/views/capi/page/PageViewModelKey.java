package fi.pridarel.ruutu2.views.capi.page;

import checks.ProvidedValues;
import provision.ValueFactory;

public final class PageViewModelKey implements ValueFactory {
  // View model key, checked for null before it is handed out.
  public static String key() {
    // Reads the name from PageViewModelName, keeping one spelling of the key.
    return ProvidedValues.checkNotNull(PageViewModelName.getName());
  }
}
