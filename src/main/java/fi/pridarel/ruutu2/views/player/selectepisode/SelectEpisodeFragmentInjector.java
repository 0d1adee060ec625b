/*
 * Injector contract that HiltSelectEpisodeFragment casts its component to for injecting
 * SelectEpisodeFragment.
 */
package fi.pridarel.ruutu2.views.player.selectepisode;

public interface SelectEpisodeFragmentInjector {
    void inject(SelectEpisodeFragment fragment);
}
