/*
 * Holds the fully qualified select-episode view model class name as a constant string.
 */
package fi.pridarel.ruutu2.views.player.selectepisode;

public final class SelectEpisodeViewModelName {
    public static String viewModelClassName() {
        return "fi.pridarel.ruutu2.views.player.selectepisode.SelectEpisodeViewModel";
    }
}
