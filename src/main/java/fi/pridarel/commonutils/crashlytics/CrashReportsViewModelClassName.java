/*
 * Returns the fully qualified name string of the crash reports view model.
 */
package fi.pridarel.commonutils.crashlytics;

public final class CrashReportsViewModelClassName {
  public static String getClassName() {
    return "fi.pridarel.commonutils.crashlytics.CrashReportsViewModel";
  }
}
