package playerview

import android.view.View
import engine.LocalPlayerEngine
import events.PlayerEvent
import fi.pridarel.player2.fragments.playerfragment.PridarelPlayerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/** What the player view needs of the engine. */
class PlayerEngineAdapter(private val engine: LocalPlayerEngine) {
    fun readiness() = engine.events().filter(PlayerEvent::isReady)
    fun mediaChanges() = engine.mediaUpdates()
}

/** Shows the thumbnail image while a media loads and hides it once playback is ready. */
class PlayerViewController(private val view: PridarelPlayerView, private val engine: PlayerEngineAdapter) {
    private var subscriptions: List<Disposable> = emptyList()

    fun start() {
        subscriptions = listOf(
            engine.mediaChanges().observeOn(AndroidSchedulers.mainThread()).subscribe { view.thumbnailImage.visibility = View.VISIBLE },
            engine.readiness().observeOn(AndroidSchedulers.mainThread()).subscribe { view.thumbnailImage.visibility = View.GONE })
    }

    fun release() = subscriptions.forEach(Disposable::dispose)
}
