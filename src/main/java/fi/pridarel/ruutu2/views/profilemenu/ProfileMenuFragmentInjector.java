/*
 * Injector contract that HiltProfileMenuFragment casts its component to before injecting
 * ProfileMenuFragment.
 */
package fi.pridarel.ruutu2.views.profilemenu;

public interface ProfileMenuFragmentInjector {
    void inject(ProfileMenuFragment fragment);
}
