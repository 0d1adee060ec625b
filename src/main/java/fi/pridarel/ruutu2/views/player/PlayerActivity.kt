package fi.pridarel.ruutu2.views.player

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import analytics3.VideoAnalyticsTracker
import app.config2.ConfigSchema
import app.config2.SchemaType
import app.backend.StreamException
import app.content.model.MediaRepository
import app.logger.ClientType
import app.playback.BasePlayer
import app.player2.BaseExoPlayerPresenter
import app.player2.DefaultPlayerInitHelper
import app.player2.DrmPlayer
import app.player2.StandardPlayer
import app.browsing.observeResumePosition
import playback2.PlaybackResumeSource
import playback2.PlayerErrorException
import playback2.PlaybackSaveEvent
import app.video.Programme
import com.thirdpresence.ruutu.R
import fi.pridarel.player2.fragments.PlayerEnvironmentProvider
import fi.pridarel.ruutu2.RuutuApplication
import fi.pridarel.ruutu2.RuutuApplication2
import fi.pridarel.ruutu2.views.player.controls.RuutuPlayerControlsFragment
import player.PlayerStateStore
import reactive.CurrentValue
import fk.BaseAnalyticsTracker
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import logging.Log2
import player.ContentStartTime
import player.LoadContext
import review.ReviewPrompter
import java.util.concurrent.TimeUnit
import playback2.PlayerAnalyticsBinder
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Phone player screen: loads the item's MCC stream config into the engine and plays it. */
class PlayerActivity : AppCompatActivity(), PlayerEnvironmentProvider {
    // No injector reaches this activity: the app's own instances.
    private val mediaRepository: MediaRepository = RuutuApplication.getEnv().mccRepository
    private val tracker: BaseAnalyticsTracker = RuutuApplication.getEnv().pridarelEnv

    var player: BaseExoPlayerPresenter? = null
        private set
    override val environment: RuutuApplication2 = RuutuApplication.getEnv()
    private lateinit var playerHolder: CurrentValue<PlayerStateStore>
    private var analytics: PlayerAnalyticsBinder? = null
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(null) // no restored controls: play() adds them once the player exists
        setContentView(R.layout.activity_player)
        val saved = intent.extras?.getLoadContext()
        val loadContext = if (saved != null) Observable.just(saved) else {
            val item = intent.getSerializableExtra(EXTRA_PLAYABLE) as Programme
            mediaRepository.observeMetadata(item.readyVideoId.toString()).take(1)
                .flatMap { config -> observeResumePosition(config).take(1).map { LoadContext(config, ContentStartTime.OffsetFromStart(it)) } }
        }
        disposables.add(loadContext.observeOn(AndroidSchedulers.mainThread()).subscribe(::play) {
            Log2.tree.error(it, "player: no stream config")
        })
        lifecycleScope.launch { // whole minutes played while resumed count towards the review prompt's rule
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                while (true) {
                    delay(TimeUnit.MINUTES.toMillis(1L))
                    ReviewPrompter(this@PlayerActivity).run { setContentPlayed(getContentPlayed() + 1) }
                }
            }
        }
    }

    private fun play(loadContext: LoadContext) {
        if (environment.googleCastManager.isReady()) return cast(loadContext)
        val initHelper = DefaultPlayerInitHelper(this)
        val engine = if (loadContext.mediaConfiguration.isDrmEnabled) DrmPlayer(this, initHelper, tracker)
        else StandardPlayer(this, initHelper, tracker)
        player = engine
        engine.setContentContainer(findViewById<ViewGroup>(R.id.player_content))
        engine.onReload = { clearSavedState(); recreate() } // a login or a purchase: the item's stream config anew
        val refused = loadContext.mediaConfiguration.isRefused // MCC refused the stream: nothing plays, the controls show the item's paywall
        engine.load(loadContext)
        if (!refused) engine.stop() // stop() resumes playback in the engine
        bindAnalytics(engine, loadContext)
        playerHolder = CurrentValue.of(engine)
        // progress saves go to the watching history; reaching the end marks the item finished
        val history = environment.videoHistoryRepository
        val saves = PlaybackResumeSource()
        disposables.add(saves.observeResumeEvents(engine).ofType(PlaybackSaveEvent.Video::class.java)
            .subscribe { history.trackPlayback(it.videoId, it.seriesId, loadContext.mediaConfiguration.runtimeMs.toInt(), it.positionMs) })
        disposables.add(saves.observeContentChanges(engine).subscribe { history.markFinished(it.parentIdAsInt, !it.nextInSequence2.isNullOrEmpty()) })
        supportFragmentManager.beginTransaction().replace(R.id.player_controls, RuutuPlayerControlsFragment.newInstance()).commitNow()
        if (refused) engine.eventSubject.onNext(PlayerErrorException(StreamException.ErrorType.Forbidden, "MCC refused the stream"))
    }

    /** While a cast session is ready the item plays on the receiver, and the app's cast player is the controls' player. */
    private fun cast(loadContext: LoadContext) {
        environment.googleCastManager.load(loadContext)
        playerHolder = CurrentValue.of(environment.googleCastManager)
        supportFragmentManager.beginTransaction().replace(R.id.player_controls, RuutuPlayerControlsFragment.newInstance()).commitNow()
    }

    /** Video analytics: the config from the video-analytics config URL names the events and heartbeats that the tracker sends. */
    private fun bindAnalytics(engine: BaseExoPlayerPresenter, loadContext: LoadContext) {
        val binder = PlayerAnalyticsBinder(BasePlayer(engine, loadContext))
        analytics = binder
        val client = if (tracker.isSupla()) ClientType.AndroidSupla else ClientType.AndroidRuutu
        val metadata = loadContext.mediaConfiguration.passthroughVariables2.mapNotNull { (k, v) -> v?.let { k to it } }.toMap()
        disposables.add(tracker.getAnalyticsApi().getLoggerIni(LOGGER_INI_PATH)
            .subscribeOn(Schedulers.io())
            .map { ConfigSchema.parse(it.string(), SchemaType.LoggerIniSchema, client) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                binder.getEventSubject().onNext(VideoAnalyticsTracker(tracker, it, metadata))
                binder.bindAllEvents()
            }, { Log2.tree.error(it, "player: no video analytics config") }))
    }

    override fun getPlayerHandleHolder(): CurrentValue<PlayerStateStore> = playerHolder

    /** Drops the load context kept in the extras, so a recreated player loads the item anew. */
    fun clearSavedState() = intent.removeExtra("loadContext")

    override fun onDestroy() {
        disposables.clear()
        analytics?.clearOnStopView()
        player?.release()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_PLAYABLE = "playable"
        /** The logger config's path under the video-analytics config URL. */
        private const val LOGGER_INI_PATH = "logger/logger-ini.json"

        /** Free content, or any content for a logged-in user, plays after renewing the session; the rest needs a login first. */
        fun requiresReauth(item: Programme) = item.hasFreeRights() || RuutuApplication.getEnv().pridarelEnv.getAccount().isLoggedIn

        fun start(context: Context, item: Programme) {
            context.startActivity(Intent(context, PlayerActivity::class.java).putExtra(EXTRA_PLAYABLE, item))
        }
    }
}
