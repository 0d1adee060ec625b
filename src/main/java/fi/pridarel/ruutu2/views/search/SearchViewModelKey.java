/*
 * Dagger factory supplying the search view model's class name, passed through the non-null check
 * for provided values.
 */
package fi.pridarel.ruutu2.views.search;

import dagger.internal.Preconditions;

public final class SearchViewModelKey implements dagger.internal.Factory<String> {
    public static String viewModelKey() {
        return Preconditions.checkNotNullFromProvides(SearchViewModelName.viewModelClassName());
    }
    @Override public String get() { return viewModelKey(); }
}
