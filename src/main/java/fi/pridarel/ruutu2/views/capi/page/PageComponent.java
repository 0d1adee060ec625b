/*
 * Declares one inject method, called once by PageHiltFragment with itself cast to PageFragment.
 */
package fi.pridarel.ruutu2.views.capi.page;

public interface PageComponent {
    void inject(PageFragment fragment);

}
