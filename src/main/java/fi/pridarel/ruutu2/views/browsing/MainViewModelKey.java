package fi.pridarel.ruutu2.views.browsing;

/**
 * Supplies the checked view model name as its key.
 */
public final class MainViewModelKey implements dagger.internal.Factory<String> {
  /**
   * Recomputed from name() on every call; nothing is cached.
   */
  public static String key() {
    return dagger.internal.Preconditions.checkNotNullFromProvides(MainViewModelName.name());
  }
  @Override public String get() { return key(); }
}
