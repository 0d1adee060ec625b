/*
 * Returns a fixed class-name string that PageViewModelKey hands out after a null check.
 */
package fi.pridarel.ruutu2.views.capi.page;

public final class PageViewModelName {
  public static String getName() {
    return "fi.pridarel.ruutu2.views.capi.page.PageViewModel";
  }
}
