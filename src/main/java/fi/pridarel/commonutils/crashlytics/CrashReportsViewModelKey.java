package fi.pridarel.commonutils.crashlytics;

/**
 * Returns the crash reports view model class name after passing it through dagger.internal.Preconditions.checkNotNullFromProvides.
 */
public final class CrashReportsViewModelKey implements dagger.internal.Factory<String> {
  public static String provide() {
    return dagger.internal.Preconditions.checkNotNullFromProvides(CrashReportsViewModelClassName.getClassName());
  }
  @Override public String get() { return provide(); }
}
