package fi.pridarel.ruutu2.views.profilemenu;

public final class ProfileMenuViewModelKey implements yn.a_2 {
    public static String viewModelKey() {
        // The key depends on the name string above, so the two change together.
        return bi.b_2.c(ProfileMenuViewModelName.viewModelClassName());
    }
}
