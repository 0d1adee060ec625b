/*
 * Injector contract that HiltSearchFragment casts its component to for injecting SearchFragment.
 */
package fi.pridarel.ruutu2.views.search;

public interface SearchFragmentInjector {
    void inject(SearchFragment fragment);
}
