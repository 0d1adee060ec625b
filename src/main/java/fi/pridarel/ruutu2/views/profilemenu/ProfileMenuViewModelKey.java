/*
 * Dagger factory returning the profile menu view model class name, checked non-null like any
 * provided value.
 */
package fi.pridarel.ruutu2.views.profilemenu;

public final class ProfileMenuViewModelKey implements dagger.internal.Factory<String> {
    public static String viewModelKey() {
        return dagger.internal.Preconditions.checkNotNullFromProvides(ProfileMenuViewModelName.viewModelClassName());
    }
    @Override public String get() { return viewModelKey(); }
}
