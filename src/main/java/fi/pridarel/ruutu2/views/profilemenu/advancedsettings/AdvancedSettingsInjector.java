/*
 * Injector contract that HiltAdvancedSettingsActivity casts its component to for injecting the
 * activity.
 */
package fi.pridarel.ruutu2.views.profilemenu.advancedsettings;

public interface AdvancedSettingsInjector {
    void inject(AdvancedSettingsActivity activity);
}
