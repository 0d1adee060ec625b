/*
 * Declares one inject method; SportsGuideHiltBase casts its component to this and passes itself.
 */
package fi.pridarel.ruutu2.views.capi.sports_guide;

public interface SportsFilteringComponent {
    void inject(SportsFilteringDialog screen);
}
