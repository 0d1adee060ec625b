package fi.pridarel.ruutu2.views.capi.grid;

import bi.b_2;

/**
 * Supplies the checked view model name as its key.
 */
public final class GridViewModelKey implements yn.a_2 {
  public static String key() {
    // No caching; each call passes name() through again.
    return b_2.c(GridViewModelName.name());
  }
}
