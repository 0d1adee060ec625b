/*
 * Supplies the fully qualified search view model class name.
 */
package fi.pridarel.ruutu2.views.search;

public final class SearchViewModelName {
    public static String viewModelClassName() {
        return "fi.pridarel.ruutu2.views.search.SearchViewModel";
    }
}
