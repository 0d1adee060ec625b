/*
 * Returns the fully qualified name string of the Sacu view-model class.
 */
package fi.pridarel.authentication.views.sacu;

public final class SacuViewModelClassName {
  public static String getClassName() {
    return "fi.pridarel.authentication.views.sacu.SacuViewModel";
  }
}
