package fi.pridarel.ruutu2.views.capi.content;

import yn.a_2;

/**
 * Supplies the checked view model name as its key.
 */
public final class ContentViewModelKey implements a_2 {
  /**
   * Derived from name() each time, so changes there carry through.
   */
  public static String key() {
    return bi.b_2.c(ContentViewModelName.name());
  }
}
