/*
 * Supplies the fully qualified profile menu view model class name.
 */
package fi.pridarel.ruutu2.views.profilemenu;

public final class ProfileMenuViewModelName {
    public static String viewModelClassName() {
        return "fi.pridarel.ruutu2.views.profilemenu.ProfileMenuViewModel";
    }
}
