package fi.pridarel.ruutu2.views.player.selectepisode;

import bi.b_2;

public final class SelectEpisodeViewModelKey implements yn.a_2 {
    /**
     * The key is derived from the class-name string, so a stale name gives a different key.
     */
    public static String viewModelKey() {
        return b_2.c(SelectEpisodeViewModelName.viewModelClassName());
    }
}
