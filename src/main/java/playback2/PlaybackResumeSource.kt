/*
 * Turns player-store streams into save signals. observeContentChanges reports configurations whose
 * playback has reached SavePolicy's end point. observeResumeEvents builds save events, and it
 * picks the route once from the first configuration: audiobooks sample every 3 seconds, other
 * content every 60 seconds plus on pause. Each trigger re-reads the store with take(1) inside
 * switchMap, so a newer trigger cancels work still pending from an older one.
 */
package playback2

import app.playback2.MediaConfiguration
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import player.PlayerState
import player.PlayerStateSets
import player.PlayerStateStore
import playback.PlaybackPosition
import io.reactivex.rxkotlin.Observables
import java.util.concurrent.TimeUnit

class PlaybackResumeSource {

    /**
     * Live content is dropped first. Each end-reached tick re-reads one configuration, and
     * distinctUntilChanged stops the same configuration being reported again while the position
     * keeps ticking past the end.
     */
    fun observeContentChanges(player: PlayerStateStore): Observable<MediaConfiguration> {
        return Observables.combineLatest(player.observeMediaConfiguration(), player.observeCurrentPosition())
            .filter { (content, progress) -> !content.isLive && !progress.isLive }
            .map { (content, progress) -> SavePolicy.isEndOfContent(content, progress) }
            .filter { it }
            .switchMap { player.observeMediaConfiguration().take(1) }
            .distinctUntilChanged()
    }

    /**
     * take(1) fixes the branch for the life of the subscription, so a later change between
     * audiobook and other content does not switch routes.
     */
    fun observeResumeEvents(player: PlayerStateStore): Observable<PlaybackSaveEvent> {
        return player.observeMediaConfiguration()
            .take(1)
            .switchMap {
                when {
                    it.isAudiobook -> periodicSaveWhileActive(player)
                    else -> buildSaveStream(player)
                }
            }
    }

    private fun periodicSaveWhileActive(player: PlayerStateStore): Observable<PlaybackSaveEvent> {
        // Every 3 seconds the next state is read, and the tick is kept only while buffering or
        // playing.
        val active = Observable.interval(3, TimeUnit.SECONDS)
            .switchMap { player.observePlayerState().take(1) }
            .filter { it in PlayerStateSets.bufferingOrPlayingStates }

        // Ended or paused states also trigger a save. The position stream in combinePlayerState
        // stays open, so every position update after a trigger yields another event until the next
        // trigger replaces it. finished is true within 60 seconds of runtimeMs: a runtime of
        // 3,600,000 and a position of 3,545,000 give 55, so true.
        return Observable.merge(active, player.observePlayerState().filter { it == PlayerState.EndedContent || it == PlayerState.PausedContent })
            .switchMap { player.observePlayerState().take(1) }
            .switchMap { combinePlayerState(player, it) }
            .filter { (metadata) -> metadata.isAudiobook }
            .map { (metadata, progress, state) ->
                PlaybackSaveEvent.AudioBook(
                    bookId = metadata.name4,
                    positionMs = progress.position,
                    paused = state == PlayerState.PausedContent,
                    finished = (metadata.runtimeMs - progress.position) / 1000 <= 60,
                    isSample = metadata.isAudiobookPreview
                )
            }
    }

    private fun buildSaveStream(player: PlayerStateStore): Observable<PlaybackSaveEvent> {
        // Ticks every 60 seconds, kept only while buffering or playing; map {} turns them into
        // Unit so they can merge with pause events.
        val timer = Observable.interval(60, TimeUnit.SECONDS)
            .switchMap { player.observePlayerState().take(1) }
            .filter { it in PlayerStateSets.bufferingOrPlayingStates }
            .map { }

        val saveStates = player.observePlayerState()
            .filter { it == PlayerState.PausedContent }
            .map { }

        // A live Boolean from SavePolicy.isResumable. With distinctUntilChanged, one trigger
        // passes at most one true value until resumability turns false and back.
        val contentAndPosition = Observable.combineLatest(
            player.observeMediaConfiguration(),
            player.observeCurrentPosition(),
            object : BiFunction<MediaConfiguration, PlaybackPosition, Boolean> {
                override fun apply(metadata: MediaConfiguration, progress: PlaybackPosition): Boolean {
                    return SavePolicy.isResumable(metadata, progress)
                }
            }
        ).distinctUntilChanged()

        return Observable.merge(timer, saveStates)
            .switchMap { contentAndPosition }
            .filter { it }
            .switchMap {
                // One configuration and one position are read for each true value. A non-blank
                // category makes a podcast event with a null series id; otherwise a video event is
                // built from the integer ids.
                Observable.combineLatest(
                    player.observeMediaConfiguration().take(1),
                    player.observeCurrentPosition().take(1).map { it.position },
                    BiFunction { metadata, position ->
                        when {
                            metadata.category.isNotBlank() -> PlaybackSaveEvent.PodcastEpisode(
                                metadata.category, null, position
                            )

                            else -> PlaybackSaveEvent.Video(
                                metadata.nidAsInt, metadata.parentIdAsInt, metadata.seriesIdAsInt, position
                            )
                        }
                    }
                )
            }
    }

    companion object {
        /**
         * Configuration and state are fixed to one value each, while the position stays live.
         */
        private fun combinePlayerState(player: PlayerStateStore, playerState: PlayerState): Observable<Triple<MediaConfiguration, PlaybackPosition, PlayerState>> {
            return Observables.combineLatest(player.observeMediaConfiguration().take(1), player.observeCurrentPosition(), Observable.just(playerState))
        }
    }
}
