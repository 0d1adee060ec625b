package fi.pridarel.ruutu2.views.capi.page;

import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class PageViewModelKey implements Factory<String> {
  // View model key, checked for null before it is handed out.
  public static String key() {
    // Reads the name from PageViewModelName, keeping one spelling of the key.
    return Preconditions.checkNotNull(PageViewModelName.getName());
  }
  @Override public String get() { return key(); }
}
