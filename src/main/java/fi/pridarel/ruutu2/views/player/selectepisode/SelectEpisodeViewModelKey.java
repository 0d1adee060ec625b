/*
 * Dagger factory whose get and static viewModelKey both supply the select-episode view model's
 * class name, null-checked as a provided value.
 */
package fi.pridarel.ruutu2.views.player.selectepisode;

import dagger.internal.Preconditions;

public final class SelectEpisodeViewModelKey implements dagger.internal.Factory<String> {
    public static String viewModelKey() {
        return Preconditions.checkNotNullFromProvides(SelectEpisodeViewModelName.viewModelClassName());
    }
    @Override public String get() { return viewModelKey(); }
}
