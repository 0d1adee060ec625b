/*
 * Returns the fully qualified view model class name that GridViewModelKey supplies.
 */
package fi.pridarel.ruutu2.views.capi.grid;

public final class GridViewModelName {
  public static String name() {
    return "fi.pridarel.ruutu2.views.capi.grid.GridViewModel";
  }
}
