package fi.pridarel.authentication.views.sacu;

/**
 * Returns the view model class name after passing it through dagger.internal.Preconditions.checkNotNullFromProvides.
 */
public final class SacuViewModelKey implements dagger.internal.Factory<String> {
  public static String provide() {
    return dagger.internal.Preconditions.checkNotNullFromProvides(SacuViewModelClassName.getClassName());
  }
  @Override public String get() { return provide(); }
}
