package playback2

import app.playback2.MediaConfiguration
import hn.Observable
import app.functional.BiFunction
import player.PlayerState
import player.PlayerStateSets
import player.PlayerStateStore
import playback.PlaybackPosition
import wn.Observables
import java.util.concurrent.TimeUnit

class PlaybackResumeSource {

    /**
     * Emits the current configuration each time playback reaches its end, per
     * SavePolicy.isEndOfContent. Live content never qualifies, and equal configurations in a row
     * are emitted only once.
     */
    fun observeContentChanges(player: PlayerStateStore): Observable<MediaConfiguration> {
        return Observables.combineLatest(player.observeMediaConfiguration(), player.observeCurrentPosition())
            .U { (content, progress) -> !content.isLive && !progress.isNotEmpty }
            .map { (content, progress) -> SavePolicy.isEndOfContent(content, progress) }
            .U { it }
            .M0 { player.observeMediaConfiguration().take(1) }
            .distinctUntilChanged()
    }

    /**
     * Only the first configuration is read, so the choice between the two save streams is fixed
     * when subscribed and does not change if the content changes later.
     */
    fun observeResumeEvents(player: PlayerStateStore): Observable<PlaybackSaveEvent> {
        return player.observeMediaConfiguration()
            .take(1)
            .M0 {
                when {
                    it.isVideo -> periodicSaveWhileActive(player)
                    else -> buildSaveStream(player)
                }
            }
    }

    private fun periodicSaveWhileActive(player: PlayerStateStore): Observable<PlaybackSaveEvent> {
        // Ticks every 3 seconds and keeps only ticks where the player is buffering or playing.
        val active = Observable.interval(3, TimeUnit.SECONDS)
            .M0 { player.observePlayerState() }
            .U { it in PlayerStateSets.bufferingOrPlayingStates }

        // Ended and paused states also trigger a save, so the final position is written even when
        // no tick follows.
        return Observable.merge(active, player.observePlayerState().U { it == PlayerState.EndedContent || it == PlayerState.PausedContent })
            .M0 { player.observePlayerState() }
            .M0 { combinePlayerState(player, it) }
            .U { (metadata) -> metadata.isVideo }
            .map { (metadata, progress, state) ->
                PlaybackSaveEvent.AudioBook(
                    bookId = metadata.name,
                    positionMs = progress.positionMs(),
                    paused = state == PlayerState.PausedContent,
                    finished = metadata.runtimeMs - (progress.positionMs() / 1000) <= 60,
                    isSample = metadata.isAudiobookPreview
                )
            }
    }

    private fun buildSaveStream(player: PlayerStateStore): Observable<PlaybackSaveEvent> {
        // Every 60 seconds the player state is read once. A save goes ahead only while buffering
        // or playing.
        val timer = Observable.interval(60, TimeUnit.SECONDS)
            .M0 { player.observePlayerState().take(1) }
            .U { it in PlayerStateSets.bufferingOrPlayingStates }
            .map { }

        // Pausing triggers an extra save outside the 60-second schedule.
        val saveStates = player.observePlayerState()
            .U { it == PlayerState.PausedContent }
            .map { }

        // Reduced to a single flag. distinctUntilChanged passes it on only when resumability
        // flips, not on every position update.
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
            .M0 { contentAndPosition }
            .U { it }
            .M0 {
                Observable.combineLatest(
                    player.observeMediaConfiguration(),
                    player.observeCurrentPosition().take(1).map { it.positionMs() },
                    BiFunction { metadata, position ->
                        when {
                            // A non-blank category marks a podcast episode. Its seriesId is always
                            // null from this path.
                            metadata.category.isNotBlank() -> PlaybackSaveEvent.PodcastEpisode(
                                metadata.category, null, position
                            )

                            else -> PlaybackSaveEvent.Video(
                                metadata.getNidAsInt(), metadata.getParentIdAsInt(), metadata.getSeriesIdAsInt(), position
                            )
                        }
                    }
                )
            }
    }

    companion object {
        /**
         * The state is fixed to the value passed in. The triple is re-emitted whenever the
         * position changes.
         */
        private fun combinePlayerState(player: PlayerStateStore, playerState: PlayerState): Observable<Triple<MediaConfiguration, PlaybackPosition, PlayerState>> {
            return Observables.combineLatest(player.observeMediaConfiguration().take(1), player.observeCurrentPosition(), Observable.just(playerState))
        }
    }
}
