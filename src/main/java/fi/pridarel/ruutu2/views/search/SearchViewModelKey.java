package fi.pridarel.ruutu2.views.search;

import bi.b_2;

public final class SearchViewModelKey implements yn.a_2 {
    public static String viewModelKey() {
        // Derived from the name string, so a stale name yields a different key.
        return b_2.c(SearchViewModelName.viewModelClassName());
    }
}
