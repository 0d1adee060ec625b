/*
 * Runs a foreground service that mirrors cast playback into a MediaSessionCompat and a
 * notification, and turns session and media-button commands into calls on the subclass's abstract
 * playback methods. Subclasses supply the cast player, the notification helper and the state,
 * configuration, progress, ad and session streams; onCreate wires them all together. Each new
 * configuration switches to a combined snapshot stream that, after a 100 ms debounce, updates the
 * session state and the notification on the main thread. A separate stream pairs each
 * configuration with its thumbnail for the session metadata. Media-button intents pass through a
 * subject, are filtered and debounced, and then reach the same playback methods as session
 * controller events.
 */
package fi.pridarel.googlecast.service

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Binder
import android.os.IBinder
import android.support.v4.media.session.MediaSessionCompat
import android.view.KeyEvent
import app.backend.ToastableException
import fi.pridarel.googlecast.casting.CastPlayer
import com.thirdpresence.ruutu.R
import io.reactivex.Observable as p_2
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function4
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject as b_2
import app.logging2.getClassName
import app.playback2.MediaConfiguration
import playback3.NativeMediaManager
import playback3.ReceiverRegistry
import mediasession.fetchBitmap
import mediasession.getStateCategory
import mediasession.updateActiveState
import mediasession.updateMetadata
import mediasession.updatePlaybackState
import playback.AdState
import playback.PlaybackPosition
import player.PlayerState
import player.PlayerStateSets
import reactive.LifecycleService
import java.util.concurrent.TimeUnit
import timber.log.Timber

abstract class BaseCastService : LifecycleService() {
    /**
     * Used here only to report stream errors.
     */
    protected abstract val castManager: CastPlayer

    /**
     * Assigned in onCreate, so subclasses may use it only after super.onCreate().
     */
    protected lateinit var mediaSession: MediaSessionCompat
    /**
     * Must be assigned before startForegroundNotification and the stream subscriptions, because
     * all of them read it.
     */
    private lateinit var notificationHelper: NotificationHelper
    protected val playbackController = NativeMediaManager()
    private val audioFocusHelper = ReceiverRegistry(this)

    /**
     * Carries key codes from onStartCommand to subscribeMediaKeys. It is subscribed in onCreate,
     * so keys sent before that are not delivered.
     */
    private val keyEventSubject: b_2<Int> = b_2.create()
    /**
     * Only these four key codes pass the media-key filter; any other code is dropped.
     */
    private val mediaKeyCodes = listOf(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
            KeyEvent.KEYCODE_MEDIA_PLAY,
            KeyEvent.KEYCODE_MEDIA_PAUSE,
            KeyEvent.KEYCODE_MEDIA_STOP)

    /**
     * Decoded only the first time getPlaceholderBitmap is called.
     */
    private val defaultBitmap: Bitmap by lazy {
        BitmapFactory.decodeResource(resources, R.drawable.music_default_art)
    }

    /**
     * 15 seconds, which is 15000 ms; subclasses may override it.
     */
    open val seekIntervalMillis: Long = TimeUnit.SECONDS.toMillis(15)

    /**
     * The media session is created before the controller is initialized with it, and the
     * notification helper is created before the foreground notification is posted. All
     * subscriptions are made before the media receivers are registered.
     */
    override fun onCreate() {
        super.onCreate()
        mediaSession = createMediaSession()
        playbackController.initialize(this, mediaSession)

        notificationHelper = createNotificationHelper()
        startForegroundNotification()

        bindNotificationUpdates()
        subscribeMetadataBinding()
        subscribeStopEvents()
        subscribePlayingState()
        subscribeSessionEvents()
        subscribeMediaKeys()

        audioFocusHelper.registerMediaReceivers(this)
    }

    override fun onBind(intent: Intent?): IBinder {
        return LocalBinder()
    }

    /**
     * The foreground notification is posted again on every start command. For a media-button
     * intent only the key code is forwarded, so the down and up events of one press, if both
     * arrive within 200 ms, collapse into a single handleMediaKey call.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForegroundNotification()

        // Implementation for handling media button events
        if (Intent.ACTION_MEDIA_BUTTON == intent?.action) {
            val keyEvent = intent?.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)
            if (keyEvent != null) {
                Timber.d("media key ${keyEvent.keyCode}")
                keyEventSubject.onNext(keyEvent.keyCode)
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Releases the same things as releaseResources, so a stop followed by destruction unregisters
     * twice.
     */
    override fun onDestroy() {
        super.onDestroy()
        playbackController.release()
        audioFocusHelper.unregisterHeadsetReceivers(this)
        audioFocusHelper.unregisterMediaReceivers(this)
    }

    /**
     * Unregistering a receiver that isn't registered throws IllegalArgumentException. Here it is
     * logged and swallowed, so a repeated unregister through this context does not crash the
     * service.
     */
    override fun unregisterReceiver(receiver: BroadcastReceiver?) {
        try {
            super.unregisterReceiver(receiver)
        } catch (e: IllegalArgumentException) {
            Timber.e(e, "Receiver was not registered")
        }
    }

    // Abstract methods must be implemented by extending classes
    abstract fun pausePlayback()
    abstract fun startPlayback()
    abstract fun seekTo(positionMillis: Long)
    abstract fun setVolume(level: Float)
    abstract fun togglePlayPause()
    /**
     * stopForeground(true) also removes the notification.
     */
    open fun releaseResources() {
        stopForeground(true)
        playbackController.release()
        audioFocusHelper.unregisterHeadsetReceivers(this)
        audioFocusHelper.unregisterMediaReceivers(this)
    }

    /**
     * Playback is paused while the controller is still initialized; only then are resources
     * released and the service stopped.
     */
    open fun stopPlaybackAndService() {
        pausePlayback()
        releaseResources()
        stopSelf()
    }

    /**
     * Passed to updateMetadata as a further fallback image; subclasses may override it.
     */
    protected open fun getPlaceholderBitmap(): Bitmap? {
        return defaultBitmap
    }

    // Protected abstract methods for extending classes to implement
    protected abstract fun createNotificationHelper(): NotificationHelper
    /**
     * Subscribed twice, once in subscribePlayingState and once in playerStateStream.
     */
    protected abstract fun playerStateEvents(): p_2<PlayerState>
    protected abstract fun mediaConfigurationStream(): p_2<MediaConfiguration>
    protected abstract fun playbackProgressStream(): p_2<PlaybackPosition>
    protected abstract fun adStream(): p_2<AdState>
    /**
     * Every emission stops playback and the service.
     */
    protected abstract fun sessionEventStream(): p_2<Unit>

    private fun subscribeSessionEvents() {
        bindUntilDestroy(playbackController.volumeSubject.subscribe { level -> onVolumeChanged(level) })
        bindUntilDestroy(playbackController.pauseEvents.subscribe { onPauseRequest(it) })
        bindUntilDestroy(playbackController.stopEvents.subscribe { onStopRequest(it) })
        bindUntilDestroy(playbackController.playEvents.subscribe { onPlayRequest(it) })
    }

    private fun onVolumeChanged(level: Float) {
        setVolume(level)
    }

    private fun onPauseRequest(empty: Unit) {
        pausePlayback()
    }

    private fun onStopRequest(empty: Unit) {
        stopPlaybackAndService()
    }

    private fun onPlayRequest(empty: Unit) {
        startPlayback()
    }

    /**
     * The 100 ms debounce merges bursts: a state change and a progress tick that come 40 ms apart
     * produce one update carrying the later snapshot. After an error is reported, this
     * subscription ends.
     */
    private fun bindNotificationUpdates() {
        bindUntilDestroy(buildMediaItemStream()
                .debounce(100, TimeUnit.MILLISECONDS, Schedulers.computation())
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ metadata -> onNotificationMetadata(metadata) },
                        { error -> onNotificationError(error) }))
    }

    /**
     * The session's active and playback state are updated before the notification, which also
     * learns whether the service is listed as running.
     */
    private fun onNotificationMetadata(metadata: PlaybackSnapshot) {
        updateActiveState(mediaSession, metadata)
        updatePlaybackState(mediaSession, metadata)
        notificationHelper.update(isServiceRunning(), metadata)
    }

    private fun onNotificationError(e: Throwable) {
        castManager.reportException(ToastableException("Failed to bind notification", true, e))
    }

    /**
     * Headset receivers stay registered only while the state is buffering or playing. Because of
     * distinctUntilChanged, going from BUFFERING to PLAYING maps true to true and registers once.
     */
    private fun subscribePlayingState() {
        bindUntilDestroy(playerStateEvents()
                .map { isPlayingState(it) }
                .distinctUntilChanged()
                .subscribe { onPlayingChanged(it) })
    }

    private fun isPlayingState(it: PlayerState) = PlayerStateSets.bufferingOrPlayingStates.contains(it)

    private fun onPlayingChanged(isPlaying: Boolean) {
        if (isPlaying) {
            audioFocusHelper.registerHeadsetReceivers(this)
        } else {
            audioFocusHelper.unregisterHeadsetReceivers(this)
        }
    }

    private fun subscribeStopEvents() {
        bindUntilDestroy(sessionEventStream().subscribe { onStopEvent(it) })
    }

    private fun onStopEvent(empty: Unit) {
        stopPlaybackAndService()
    }

    /**
     * combineLatest emits nothing until all four sources have emitted. After that it emits on any
     * change, with the configuration held by MetadataCombiner.
     */
    private fun buildSnapshotStream(mediaConfiguration: MediaConfiguration): p_2<PlaybackSnapshot> {
        return p_2.combineLatest(playerStateStream(),
                thumbnailStream(),
                playbackProgressStream(),
                adStream(),
                MetadataCombiner(mediaConfiguration))
    }

    /**
     * A configuration without a channel id yields one fixed snapshot: category 0, no thumbnail,
     * zero progress and no ad. No later updates follow for it.
     */
    private fun createNotificationState(mediaConfiguration: MediaConfiguration): p_2<PlaybackSnapshot> {
        return if (mediaConfiguration.hasChannelId()) {
            buildSnapshotStream(mediaConfiguration)
        } else {
            p_2.just(PlaybackSnapshot(0,
                    null, mediaConfiguration, PlaybackPosition(0, 0, false), AdState.getNoAdInstance()))
        }
    }

    /**
     * Consecutive states that share a category do not trigger a new combined snapshot.
     */
    private fun playerStateStream(): p_2<Int> {
        return playerStateEvents()
                .map { mapPlayerState(it) }
                .distinctUntilChanged()
    }

    /**
     * With switchMap, a new configuration drops the thumbnail load still pending for the previous
     * one.
     */
    private fun thumbnailStream(): p_2<Bitmap> {
        return mediaConfigurationStream()
                .observeOn(AndroidSchedulers.mainThread())
                .switchMap { loadThumbnail(it) }
    }

    /**
     * Compares each running service with the concrete subclass's class name. It returns false when
     * the activity manager is unavailable.
     */
    private fun isServiceRunning(): Boolean {
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        activityManager?.getRunningServices(Int.MAX_VALUE)?.forEach {
            if (it.service.className == javaClass.name) {
                return true
            }
        }
        return false
    }

    /**
     * Runs on the main thread because the debounce is scheduled there.
     */
    private fun handleMediaKey(keyCode: Int) {
        Timber.d("processThrottledMediaKey($keyCode)")
        when (keyCode) {
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> togglePlayPause()
            KeyEvent.KEYCODE_MEDIA_PLAY -> startPlayback()
            KeyEvent.KEYCODE_MEDIA_PAUSE -> pausePlayback()
            KeyEvent.KEYCODE_MEDIA_STOP -> stopPlaybackAndService()
        }
    }

    private fun startForegroundNotification() {
        startForeground(notificationHelper.notificationId, notificationHelper.createNotification())
    }

    private fun mapPlayerState(playerState: PlayerState): Int {
        return getStateCategory(playerState)
    }

    /**
     * A blank URL gives the helper's default bitmap without any fetch. A fetch also receives the
     * default bitmap as its fallback.
     */
    private fun loadThumbnail(content: MediaConfiguration): p_2<Bitmap> {
        return if (!content.thumbnailUrl.isBlank()) {
            fetchBitmap(content.thumbnailUrl, this, notificationHelper.defaultBitmap)
        } else {
            p_2.just(notificationHelper.defaultBitmap)
        }
    }

    /**
     * Only the last key in a burst is handled: PLAY followed by PAUSE within 200 ms runs just
     * pausePlayback.
     */
    private fun subscribeMediaKeys() {
        bindUntilDestroy(keyEventSubject.filter { isMediaKey(it) }
                .debounce(200, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe { onMediaKey(it) })
    }

    private fun isMediaKey(it: Int) = mediaKeyCodes.contains(it)

    private fun onMediaKey(it: Int) {
        handleMediaKey(it)
    }

    /**
     * After an error is reported, metadata binding stops for the rest of the service's life.
     */
    private fun subscribeMetadataBinding() {
        bindUntilDestroy(mediaConfigurationStream()
                .switchMap { buildMetadataStream(it) }
                .subscribeOn(Schedulers.io())
                .subscribe({ bindMediaSessionMetadata(it) },
                        { onMetadataError(it) }))
    }

    /**
     * Uses the same thumbnail choice as loadThumbnail, but each bitmap is paired with the
     * configuration that asked for it, so metadata and artwork stay matched.
     */
    private fun buildMetadataStream(mediaConfiguration: MediaConfiguration): p_2<Pair<MediaConfiguration, Bitmap>> {
        return if (!mediaConfiguration.thumbnailUrl.isBlank()) {
            fetchBitmap(mediaConfiguration.thumbnailUrl, this, notificationHelper.defaultBitmap)
        } else {
            p_2.just(notificationHelper.defaultBitmap)
        }.map { pairWithThumbnail(mediaConfiguration, it) }
    }

    private fun pairWithThumbnail(mediaConfiguration: MediaConfiguration, thumbnailBitmap: Bitmap): Pair<MediaConfiguration, Bitmap> {
        return Pair(mediaConfiguration, thumbnailBitmap)
    }

    private fun bindMediaSessionMetadata(metadataTuple: Pair<MediaConfiguration, Bitmap>) {
        val meta = metadataTuple.first
        val thumbnail = metadataTuple.second
        updateMetadata(mediaSession, meta, thumbnail, getPlaceholderBitmap())
    }

    private fun onMetadataError(e: Throwable) {
        castManager.reportException(ToastableException("Failed to bind media session metadata", true, e))
    }

    /**
     * These flags make the session accept media-button events and transport controls.
     */
    private fun createMediaSession(): MediaSessionCompat {
        // The session's media-button intent is a broadcast: with no receiver named, the session
        // takes the app's one media-button receiver from the manifest.
        val session = MediaSessionCompat(this, this.getClassName())
        session.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)
        return session
    }

    /**
     * Has no methods of its own; onBind returns a new one on every bind.
     */
    private class LocalBinder : Binder()

    /**
     * The parameters follow the combineLatest source order: state category, thumbnail, progress
     * and ad state.
     */
    private class MetadataCombiner internal constructor(private val mediaConfiguration: MediaConfiguration) : Function4<Int, Bitmap, PlaybackPosition, AdState, PlaybackSnapshot> {
        override fun apply(t1: Int, t2: Bitmap, t3: PlaybackPosition, t4: AdState): PlaybackSnapshot {
            return PlaybackSnapshot(t1, t2, mediaConfiguration, t3, t4)
        }
    }

    /**
     * With switchMap, each new configuration cancels the snapshot stream built for the previous
     * one.
     */
    private fun buildMediaItemStream(): p_2<PlaybackSnapshot> {
        return mediaConfigurationStream()
                .subscribeOn(Schedulers.io())
                .switchMap { createNotificationState(it) }
    }
}
