/*
 * Connects playback configuration and content data as Rx streams. observeResumePosition reads the
 * login state once. For a logged-in user it emits the saved history position for the
 * configuration's parent id, and it falls back to 0 when the user is logged out or on any error.
 * getPlayable loads the episode for configurations that have a channel id, bridging a suspend call
 * into Rx. getMediaConfiguration goes the other way, from a Programme's ready video id to its
 * metadata.
 */
package app.browsing

import app.playback2.MediaConfiguration
import app.video.Programme
import fi.pridarel.core.history.HistoryItemType
import fi.pridarel.ruutu2.RuutuApplication
import logging.Log2 as Log
import io.reactivex.Observable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.rx2.rxSingle

fun observeResumePosition(mediaConfiguration: MediaConfiguration): Observable<Long> {
    val account = RuutuApplication.getEnv().pridarelEnv.getAccount()
    val videoHistoryRepository = RuutuApplication.getEnv().videoHistoryRepository
    // take(1) uses only the first login state, so logging in or out later does not restart the
    // lookup.
    return account.observeLoggedIn()
        .take(1L)
        .switchMap { loggedIn ->
            if (loggedIn) {
                videoHistoryRepository
                    .getResumePosition(
                        mediaConfiguration.parentIdAsInt,
                        HistoryItemType.VIDEO
                    )
                    .map { positionAndFinished ->
                        val resumePosition = positionAndFinished.first.toLong()
                        // Example: (120, false) emits 120, while (3600, true) emits 0.
                        val completed = positionAndFinished.second
                        // a finished video starts again from the beginning
                        if (completed) 0L else resumePosition
                    }
            } else Observable.just(0L)
        }
        .onErrorResumeNext { e: Throwable ->
            Log.error(e, "Error on getting unfinished info")
            // Errors from the login stream or the history stream both become 0, so playback starts
            // from the beginning.
            return@onErrorResumeNext Observable.just(0L)
        }
}

fun getPlayable(mediaConfiguration: MediaConfiguration?): Observable<Programme> {
    return if (mediaConfiguration != null && mediaConfiguration.hasChannelId()) {
        // Loaded as an episode, as NavigationUseCase does: the videos listing gives no Programme.
        rxSingle<Programme>(Dispatchers.Main) {
            RuutuApplication.getEnv().dynamicGatlingApiRepository.getEpisodeSuspend(mediaConfiguration.nid)
        }.toObservable()
    } else {
        // A null configuration or one without a channel id completes without emitting anything.
        Observable.empty()
    }
}

fun getMediaConfiguration(playable: Programme): Observable<MediaConfiguration> =
    RuutuApplication.getEnv().mccRepository.observeMetadata(playable.readyVideoId.toString())
