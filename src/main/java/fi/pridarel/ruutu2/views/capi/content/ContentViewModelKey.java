package fi.pridarel.ruutu2.views.capi.content;

import dagger.internal.Factory;

/**
 * Supplies the checked view model name as its key.
 */
public final class ContentViewModelKey implements Factory<String> {
  /**
   * Derived from name() each time, so changes there carry through.
   */
  public static String key() {
    return dagger.internal.Preconditions.checkNotNullFromProvides(ContentViewModelName.name());
  }
  @Override public String get() { return key(); }
}
