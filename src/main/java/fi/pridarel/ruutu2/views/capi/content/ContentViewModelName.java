/*
 * Returns the fully qualified view model class name that ContentViewModelKey supplies.
 */
package fi.pridarel.ruutu2.views.capi.content;

public final class ContentViewModelName {
  public static String name() {
    return "fi.pridarel.ruutu2.views.capi.content.ContentViewModel";
  }
}
