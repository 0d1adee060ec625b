package fi.pridarel.commonutils.crashlytics;

/**
 * Returns the crash reports view model class name after passing it through bi.b_2.c.
 */
public final class CrashReportsViewModelKey implements yn.a_2 {
  public static String provide() {
    return bi.b_2.c(CrashReportsViewModelClassName.getClassName());
  }
}
