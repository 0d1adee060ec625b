package fi.pridarel.ruutu2.views.capi.nav;

import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class NavViewModelKey implements Factory<String> {
  // View model key, checked for null before it is handed out.
  public static String key() {
    // Reads the name from NavViewModelName, so both share one spelling of the key.
    return Preconditions.checkNotNull(NavViewModelName.getClassName());
  }
  @Override public String get() { return key(); }
}
