package fi.pridarel.ruutu2.views.capi.grid;

import dagger.internal.Preconditions;

/**
 * Supplies the checked view model name as its key.
 */
public final class GridViewModelKey implements dagger.internal.Factory<String> {
  public static String key() {
    // No caching; each call passes name() through again.
    return Preconditions.checkNotNullFromProvides(GridViewModelName.name());
  }
  @Override public String get() { return key(); }
}
