/*
 * Returns a fixed class-name string that SportsGuideViewModelKey hands out after a null check.
 */
package fi.pridarel.ruutu2.views.capi.sports_guide;

public final class SportsGuideViewModelName {
  public static String getName() {
    return "fi.pridarel.ruutu2.views.capi.sports_guide.SportsGuideViewModel";
  }
}
