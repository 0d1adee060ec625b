package media

import app.playback2.MediaConfiguration
import fi.pridarel.core.history.HistoryItemType
import fi.pridarel.ruutu2.RuutuApplication
import io.reactivex.Observable

/** The TV player's media: a video's MCC stream config, and where its watching was left off. */
object MediaRepository {
    class Unfinished(val timeMs: Long)

    fun fetchMedia(mediaId: Int): Observable<MediaConfiguration> =
        RuutuApplication.getEnv().mccRepository.observeMetadata(mediaId.toString())

    /** Starts from the beginning when the history has no position (or can't be read, e.g. logged out). */
    fun fetchUnfinished(media: MediaConfiguration): Observable<Unfinished> =
        RuutuApplication.getEnv().videoHistoryRepository.getResumePosition(media.nidAsInt, HistoryItemType.VIDEO)
            .map { (position, finished) -> Unfinished(if (finished) 0 else position) }
            .onErrorReturnItem(Unfinished(0))
}
