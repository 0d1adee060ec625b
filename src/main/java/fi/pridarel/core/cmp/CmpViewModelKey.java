package fi.pridarel.core.cmp;

/**
 * Returns the CMP view model class name after passing it through dagger.internal.Preconditions.checkNotNullFromProvides.
 */
public final class CmpViewModelKey implements dagger.internal.Factory<String> {
  public static String provide() {
    return dagger.internal.Preconditions.checkNotNullFromProvides(CmpViewModelClassName.getClassName());
  }
  @Override public String get() { return provide(); }
}
