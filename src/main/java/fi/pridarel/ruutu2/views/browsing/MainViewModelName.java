/*
 * Returns the fully qualified view model class name that MainViewModelKey supplies.
 */
package fi.pridarel.ruutu2.views.browsing;

public final class MainViewModelName {
  public static String name() {
    return "fi.pridarel.ruutu2.views.browsing.MainViewModel";
  }
}
