/*
 * Returns a fixed class-name string that SportsFilteringViewModelKey hands out after a null check.
 */
package fi.pridarel.ruutu2.views.capi.sports_guide;

public final class SportsFilteringViewModelName {
  public static String getName() {
    return "fi.pridarel.ruutu2.views.capi.sports_guide.SportsFilteringViewModel";
  }
}
