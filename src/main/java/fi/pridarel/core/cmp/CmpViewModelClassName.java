/*
 * Returns the fully qualified name string of the Cmp view model.
 */
package fi.pridarel.core.cmp;

public final class CmpViewModelClassName {
  public static String getClassName() {
    return "fi.pridarel.core.cmp.CmpViewModel";
  }
}
