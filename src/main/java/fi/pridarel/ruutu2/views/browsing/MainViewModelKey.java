package fi.pridarel.ruutu2.views.browsing;

/**
 * Supplies the checked view model name as its key.
 */
public final class MainViewModelKey implements yn.a_2 {
  /**
   * Recomputed from name() on every call; nothing is cached.
   */
  public static String key() {
    return bi.b_2.c(MainViewModelName.name());
  }
}
