/*
 * Returns a fixed class-name string that NavViewModelKey hands out after a null check.
 */
package fi.pridarel.ruutu2.views.capi.nav;

public final class NavViewModelName {
  public static String getClassName() {
    return "fi.pridarel.ruutu2.views.capi.nav.NavViewModel";
  }
}
