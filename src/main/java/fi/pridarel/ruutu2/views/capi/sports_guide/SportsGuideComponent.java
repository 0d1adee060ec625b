/*
 * Declares one inject method that SportsGuideHiltFragment calls once, passing itself as
 * SportsGuideFragment.
 */
package fi.pridarel.ruutu2.views.capi.sports_guide;

public interface SportsGuideComponent {
    void inject(SportsGuideFragment screen);
}
