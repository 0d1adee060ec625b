/*
 * Bridges the app's player-state interface to a Google Cast session. Commands from callers are
 * posted to the main looper and forwarded to a GoogleCastLayer. Status, error and end-of-content
 * callbacks from that layer are written into CurrentValue relays and PublishSubjects, which the
 * observe methods expose. The controller exists only once seekToStart() has created and
 * initialized it; until then every forwarded command is skipped by a null-checked call.
 * mediaConfigurationRelay holds the content being cast and is read by isSameContent,
 * handleCastEvent and getLoadContext, while content and ad progress are kept in separate relays
 * that observePosition switches between by player state.
 */
package fi.pridarel.googlecast.casting

import ads.AdBreak
import fk.BaseAnalyticsTracker
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.support.v4.media.session.MediaSessionCompat
import android.view.KeyEvent
import android.view.Menu
import app.backend.StreamException
import app.backend.ToastableException
import app.content.model.MediaRepository
import playback.AdState
import playback.PlaybackPosition
import app.playback2.MediaConfiguration
import app.playback2.RecommendationType
import app.player.ExpansionState
import com.fasterxml.jackson.databind.JsonNode
import fi.pridarel.core.authentication.AuthenticationHelper
import fi.pridarel.core.authentication.ReauthenticationOptions
import fi.pridarel.core.opal.api.OpalApiRepository
import fi.pridarel.googlecast.casting.implementation.CastStatus
import fi.pridarel.googlecast.casting.implementation.GoogleCastLayer
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject as b_2
import logging.Log2
import playback2.PlayerErrorException
import playback2.SavePolicy
import player.ContentStartTime
import player.LoadContext
import player.PlayerState
import player.PlayerStateSets
import player.PlayerStateStore
import player.PlaylistItem
import reactive.CurrentValue
import reactive.DisposableViewModel

/**
 * The two loader functions are optional; when one is null, a matching item reported by the
 * receiver only logs a warning and the current configuration stays as it is.
 */
class CastPlayer(
    private val context:Context,
    private val env: BaseAnalyticsTracker,
    private val opalApiRepository: OpalApiRepository,
    private val mccRepository: MediaRepository,
    private val reAuthenticationProvider: AuthenticationHelper,
    private val loadAudioBookObservable:((String) -> Observable<MediaConfiguration>)?,
    private val loadPodcastObservable: ((String) -> Observable<MediaConfiguration>)?

) : PlayerStateStore {
    /**
     * Emits no ad breaks: Observable.empty completes at once.
     */
    override fun observeBreaks(): Observable<List<AdBreak>> {
        return Observable.empty<List<AdBreak>>()
    }

    /**
     * Set only by seekToStart(); each forwarded command uses ?. so anything requested before then
     * does nothing.
     */
    private var castController: GoogleCastLayer? = null
    private val disposables = DisposableViewModel()

    /**
     * The content currently cast; load(), reset() and the three item lookups replace it, and
     * isSameContent and handleCastEvent compare incoming ids against it.
     */
    private val mediaConfigurationRelay = CurrentValue.of(MediaConfiguration.empty)

    override fun observeMediaConfiguration(): Observable<MediaConfiguration> {
        return this.mediaConfigurationRelay.asObservable()
    }

    private val playerStateRelay = CurrentValue.of(PlayerState.NotLoaded)
    /**
     * Ad state reported by the receiver; handleCastEvent swaps it back to AdState.empty() as soon
     * as a status arrives without an ad.
     */
    private val queueStateRelay = CurrentValue.of(AdState.empty())
    /**
     * Progress inside an ad, written only while a status carries an ad.
     */
    private val initialProgressRelay = CurrentValue.of(PlaybackPosition(0, 0, false))
    /**
     * Content progress, written by non-ad statuses, local seeks, release() and reset().
     */
    private val progressRelay = CurrentValue.of(PlaybackPosition(0, 0, false))
    /**
     * Set to true by the onPrerollsPlayed callback and passed as prerollsPlayed by getLoadContext;
     * reset() leaves it untouched.
     */
    private val playRequestRelay = CurrentValue.of(false)
    private val playerErrorsSubject = b_2.create<StreamException>()
    private val castExceptionsSubject = b_2.create<ToastableException>()
    private val readySubject = b_2.create<Boolean>()
    private val endOfContentSubject = b_2.create<Unit>()
    /**
     * Allows one reauthentication per load: handleMessage clears it on first use and load() sets
     * it again for new content.
     */
    private var reauthAllowed: Boolean = true
    /**
     * Posted blocks run after the calling method returns, so local relay updates such as
     * updatePosition land before the command reaches the controller.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun observePlaybackInfo(): Observable<AdState> {
        return this.queueStateRelay.asObservable()
    }

    /**
     * Resets content progress, then waits for the first configuration with a channel id, looks up
     * its next item in sequence and loads that from offset zero. take(1) limits this to one load
     * per call; if the lookup yields nothing the chain never emits and nothing is loaded.
     */
    override fun release() {
        this.progressRelay.value = PlaybackPosition(0, 0, false)
        disposables.bindUntilDetach(
            observeMediaConfiguration()
                .filter { it.hasChannelId() }
                .switchMap { currentMediaConfiguration ->
                    Observables.combineLatest(
                        fetchAlternateContent(currentMediaConfiguration),
                        Observable.just(currentMediaConfiguration)
                    )
                }
                .map { (alternative, current) ->
                    val currentId = current.nid
                    // The current nid is passed as the fourth LoadContext argument, next to
                    // RecommendationType.next_in_sequence.
                    LoadContext(
                        alternative,
                        ContentStartTime.OffsetFromStart(0),
                        RecommendationType.next_in_sequence,
                        currentId
                    )
                }
                .take(1)
                .subscribe {
                    // load() itself posts to the controller, so the progress reset below is
                    // applied before the receiver gets the new item.
                    mainHandler.post {
                        load(it)
                    }
                    progressRelay.value = PlaybackPosition(0, 0, false)
                }
        )
    }

    override fun observePlayerState(): Observable<PlayerState> {
        // Repeated statuses in the same state are not re-emitted.
        return this.playerStateRelay.asObservable().distinctUntilChanged()
    }

    /**
     * load() uses this to let the same content be loaded again before anything was loaded or after
     * it ended.
     */
    fun isIdle(): Boolean {
        return this.playerStateRelay.currentValue == PlayerState.NotLoaded || this.playerStateRelay.currentValue == PlayerState.EndedContent
    }

    /**
     * Emits SavePolicy.isSavePoint for every pairing of configuration and content progress, so it
     * is recomputed on each progress update.
     */
    override fun observeMuted(): Observable<Boolean> {
        return Observables.combineLatest(
            mediaConfigurationRelay.asObservable(),
            progressRelay.asObservable()
        ).map { (database, progress) ->
            SavePolicy.isSavePoint(
                database,
                progress
            )

        }
    }

    fun reportException(e: ToastableException) {
        this.castExceptionsSubject.onNext(e)
    }

    fun prepareOptionsMenu(menu: Menu, resId: Int) {
        this.castController?.setupMediaRouteButton(menu, resId)
    }

    fun onKeyEvent(event: KeyEvent): Boolean {
        // Returns false when no controller exists yet, leaving the key unhandled.
        return this.castController?.onKeyEvent(event) ?: false
    }

    override fun observeRecommendationSource(): Observable<String> {
        return Observable.empty<String>()
    }

    fun getErrorObservable(): Observable<ToastableException> {
        // Built when called: before seekToStart() the result is empty and does not include errors
        // passed to reportException either.
        return castController?.errorSubject?.distinctUntilChanged()?.mergeWith(castExceptionsSubject) ?: Observable.empty<ToastableException>()
    }

    /**
     * Relative seek. The position is captured before posting and the relay is updated at once;
     * with position 30000 and seekMs -10000 the relay reads 20000 until the next status overwrites
     * it.
     */
    override fun seekTo(seekMs: Long) {
        val currentPosition = this.progressRelay.currentValue.position
        mainHandler.post {
            this.castController?.seekRelative(currentPosition, seekMs)
        }
        updatePosition(currentPosition+seekMs)
    }

    /**
     * Returns every relay to its starting value and calls clearOnStopView on the subscription
     * holder; playRequestRelay and reauthAllowed are not reset.
     */
    fun reset() {
        this.playerStateRelay.value = PlayerState.NotLoaded
        this.queueStateRelay.value = AdState.empty()
        this.mediaConfigurationRelay.value = MediaConfiguration.empty
        this.initialProgressRelay.value = PlaybackPosition(0, 0, false)
        this.progressRelay.value = PlaybackPosition(0, 0, false)
        this.disposables.clearOnStopView()
    }

    fun getEndOfContentObservable(): Observable<Unit>{
        // Reads the controller's clickSubject, not endOfContentSubject, and is empty when called
        // before seekToStart().
        return castController?.clickSubject?.distinctUntilChanged() ?: Observable.empty()
    }

    fun requestRemoveCallback() {
        mainHandler.post {
            this.castController?.removeCallback()
        }
    }

    /**
     * Null when the current configuration has no channel id; otherwise a context that resumes the
     * same content at the content position, e.g. position 45000 gives OffsetFromStart(45000).
     */
    fun getLoadContext(): LoadContext? {
        return if (!mediaConfigurationRelay.currentValue.hasChannelId()) {
            null
        } else LoadContext(
            mediaConfiguration = mediaConfigurationRelay.currentValue,
            startTime = ContentStartTime.OffsetFromStart(progressRelay.currentValue.position),
            prerollsPlayed = playRequestRelay.currentValue
        )
    }

    /**
     * Skips the call when the id chosen by isSameContent matches and the player is neither
     * NotLoaded nor EndedContent, so a repeated load of playing content is ignored.
     */
    override fun load(loadContextValue: LoadContext) {
        if (!isSameContent(loadContextValue) || isIdle()) {
            reauthAllowed = true
            this.mediaConfigurationRelay.value = loadContextValue.mediaConfiguration
            mainHandler.post {
                this.castController?.load(loadContextValue)
            }
        }
    }

    fun setVolume(volume: Float) {
        Log2.warn("Set volume not implemented!")
    }

    fun requestStartDiscovery() {
        mainHandler.post {
            this.castController?.startDiscovery()
        }
    }

    /**
     * Hands out the subject itself, so callers can both emit into it and subscribe; this class
     * never emits into it.
     */
    fun getReadySubject(): b_2<Boolean> {
        return this.readySubject
    }

    fun requestAttachSession() {
        mainHandler.post {
            this.castController?.attachSession()
        }
    }

    /**
     * The context carries the current configuration, so load() forwards it only when isIdle() is
     * true.
     */
    override fun resume() {
        val loadContext = getLoadContext()
        if (loadContext != null) {
            load(loadContext)
        }
    }

    override fun observePosition(): Observable<PlaybackPosition> {
        // Switches source on every state change: during ad states the ad progress, otherwise
        // content progress.
        return observePlayerState().switchMap {
            Log2.debug("currentState: $it")
            if (PlayerStateSets.adStates.contains(it)) {
                this.initialProgressRelay.asObservable()
            } else {
                this.progressRelay.asObservable()
            }
        }
    }

    fun requestStopDiscovery() {
        mainHandler.post {
            castController?.stopDiscovery()
        }
    }

    fun getDeviceName(): String {
        // Empty string when there is no controller or it reports no name.
        return castController?.deviceName ?: ""
    }

    fun requestDetachSession() {
        mainHandler.post {
            castController?.detachSession()
        }
    }

    /**
     * Fed by the onNoContentOnChromecast callback through emitContentEnded().
     */
    fun getEndOfContentSubject(): Observable<Unit> {
        return this.endOfContentSubject
    }

    fun onCastReconnected() {
        reset()
    }

    fun attachSession(mediaSession: MediaSessionCompat) {
        mainHandler.post {
            castController?.setMediaSession(mediaSession)
        }
    }

    fun requestBuffering() {
        mainHandler.post {
            castController?.stopPlayback()
        }
    }

    /**
     * Absolute seek; the relay keeps the current duration and isLive, so seeking to 120000 changes
     * only the position.
     */
    override fun setPlaybackOffset(playbackOffsetMs: Long) {
        mainHandler.post {
            this.castController?.seek(playbackOffsetMs)
        }
        updatePosition(playbackOffsetMs)
    }

    override fun observeDuration(): Observable<PlaybackPosition> {
        // Emits the ad-progress relay that handleCastEvent fills while an ad plays.
        return this.initialProgressRelay.asObservable()
    }

    override fun stop() {
        // After content ended the controller's resume command is replaced by a full reload at the
        // stored position through resume().
        if (playerStateRelay.currentValue == PlayerState.EndedContent) {
            resume()
        } else {
            mainHandler.post {
                this.castController?.resume()
            }
        }
    }

    fun isCastReady(): Observable<Boolean> {
        // Deduplicated session flag; a single false when no controller exists yet.
        return castController?.sessionActive?.asObservable()?.distinctUntilChanged() ?: Observable.just<Boolean>(false)
    }

    override fun observeCurrentPosition(): Observable<PlaybackPosition> {
        // Raw content progress, without the ad switching done by observePosition.
        return this.progressRelay.asObservable()

    }

    // stop() sends the receiver's play command (RuutuGoogleCastService.startPlayback calls it too).
    override fun play() = stop()

    override fun pause() {
        mainHandler.post {
            castController?.pause()
        }
    }

    override fun observeTracks(): Observable<StreamException> {
        // Carries errors from handleMessage, reauthentication and the three item lookups.
        return playerErrorsSubject
    }

    /**
     * Fetches the podcast on the io scheduler; only a configuration with a channel id replaces the
     * current one, anything else is reported as a NonFatal error. Because the configuration stays
     * unchanged on failure, the next status with the same item starts another lookup.
     */
    private fun loadPodcast(id: String) {
        loadPodcastObservable?.let { observable ->
            disposables.bindUntilDetach(
                observable.invoke(id).subscribeOn(Schedulers.io()).subscribe({ mediaConfiguration ->
                    if (mediaConfiguration.hasChannelId()) {
                        mediaConfigurationRelay.value = mediaConfiguration
                    } else {
                        playerErrorsSubject.onNext(
                            PlayerErrorException(
                                StreamException.ErrorType.NonFatal,
                                "Failed to fetch podcast while chromecasting"
                            )
                        )
                    }
                }) { e -> playerErrorsSubject.onNext(PlayerErrorException(StreamException.ErrorType.NonFatal, "Failed to fetch podcast while chromecasting", e)) }
            )
        } ?: run {
            Log2.warn("loadPodcastObservable not implemented. Implement it to support podcasts")
        }
    }

    /**
     * Any message without a "no-access" errorType is handed to handleCasting.
     */
    private fun handleMessage(m: JsonNode){
        // A "no-access" error is retried once after a full reauthentication, if the account allows it
        if (m.has("errorType") && m.get("errorType").asText("").equals("no-access", ignoreCase = true)) {
            if (env.getAccount().isLoggedIn && reauthAllowed) {
                reauthAllowed = false
                reauthenticate()
            } else {
                // Setting NotLoaded makes isIdle() true, so a later load of the same content is
                // not skipped.
                playerErrorsSubject.onNext(PlayerErrorException(StreamException.ErrorType.Forbidden, "Chromecast returned no access"))
                playerStateRelay.value = PlayerState.NotLoaded
            }
        } else {
            handleCasting(m)
        }
    }

    private fun onSessionClosed() {
        reset()
    }

    private fun markPlayRequested(){
        playRequestRelay.value = true
    }

    private fun handleCasting(root: JsonNode) {
        // The whole JSON message becomes the error text; EndedContent makes stop() and play()
        // reload through resume().
        playerErrorsSubject.onNext(PlayerErrorException(StreamException.ErrorType.Casting, root.toString()))
        playerStateRelay.value = PlayerState.EndedContent
    }

    /**
     * Lookups start only when the reported item's id differs from the field matching its type
     * (nidAsInt, name4 or category); they complete asynchronously, so the state below is set
     * before the new configuration arrives.
     */
    private fun handleCastEvent(status: CastStatus) {
        val item = status.identifier
        if (item is PlaylistItem.Mcc) {
            if (mediaConfigurationRelay.currentValue.nidAsInt != item.id) {
                loadMccItem(item.id)
            }
        } else if (item is PlaylistItem.AudioBook) {
            if (mediaConfigurationRelay.currentValue.name4 != item.id) {
                loadAudioBook(item.id)
            }
        } else if (item is PlaylistItem.Podcast) {
            if (mediaConfigurationRelay.currentValue.category != item.id) {
                loadPodcast(item.id)
            }
        }
        playerStateRelay.value = status.stateValue

        val ad = status.ad

        // During an ad, the status progress goes to initialProgressRelay and content progress is
        // left untouched. The queue state is replaced only when the ad id (its kind and index)
        // differs from the current one; the empty state has no id.
        if (ad != null) {
            initialProgressRelay.value = status.progress
            if (queueStateRelay.currentValue.id != ad.id) {
                queueStateRelay.value = ad
            }
        } else {
            progressRelay.value = status.progress
            queueStateRelay.value = AdState.empty()
        }

    }

    private fun emitContentEnded() {
        this.endOfContentSubject.onNext(Unit)
    }

    /**
     * On success resume() reloads the current content; on failure the same Forbidden error and
     * NotLoaded state as the no-reauth path are used.
     */
    private fun reauthenticate() {
        disposables.bindUntilDetach(
            reAuthenticationProvider
                .reauthenticate(ReauthenticationOptions.FullReauthentication)
                .subscribe({ _ -> resume() }) { e ->
                    playerErrorsSubject.onNext(PlayerErrorException(StreamException.ErrorType.Forbidden, "Chromecast returned no access", e))
                    playerStateRelay.value = PlayerState.NotLoaded
                }
        )
    }

    /**
     * Same pattern as loadPodcast, with the id passed to the repository as a string.
     */
    private fun loadMccItem(id: Int) {
        disposables.bindUntilDetach(
            mccRepository.observeMetadata(id.toString())
                .subscribeOn(Schedulers.io())
                .subscribe({ mediaConfiguration ->
                    if (mediaConfiguration.hasChannelId()) {
                        mediaConfigurationRelay.value = mediaConfiguration
                    } else {
                        playerErrorsSubject.onNext(
                            PlayerErrorException(
                                StreamException.ErrorType.NonFatal,
                                "Failed to fetch mcc while chromecasting"
                            )
                        )
                    }
                }) { e -> playerErrorsSubject.onNext(PlayerErrorException(StreamException.ErrorType.NonFatal, "Failed to fetch mcc while chromecasting", e)) })
    }

    /**
     * Keeps duration and isLive from the last value so only the position changes.
     */
    private fun updatePosition(position: Long) {
        progressRelay.value =
            PlaybackPosition(
                position,
                progressRelay.currentValue.duration,
                progressRelay.currentValue.isLive
            )
    }

    // Looks up the next item in the sequence; empty when there is none or the lookup fails
    private fun fetchAlternateContent(current: MediaConfiguration): Observable<MediaConfiguration> {
        // Only the first video in the response is used; errors end the stream silently instead of
        // reaching the subscriber.
        return current.nextInSequence2
            ?.let { nextInSequence ->
                opalApiRepository.getVideosByParentIds(nextInSequence)
                    .switchMap { response ->
                        response.data.firstOrNull()?.let { video ->
                            mccRepository.observeMetadata(video.id)
                        } ?: Observable.empty()
                    }
                    .onErrorResumeNext(Observable.empty())
            }
            ?: Observable.empty()
    }

    private fun isSameContent(loadContext: LoadContext): Boolean {
        val currentMediaConfiguration = mediaConfigurationRelay.currentValue
        val incomingMediaConfiguration = loadContext.mediaConfiguration

        // The key is chosen by the incoming type alone: an incoming audiobook is compared by name4
        // even if the current content is another type.
        val (currentId, incomingId) = when {
            incomingMediaConfiguration.isAudiobook -> {
                currentMediaConfiguration.name4 to
                        incomingMediaConfiguration.name4
            }

            incomingMediaConfiguration.isPodcastEpisode -> {
                currentMediaConfiguration.category to
                        incomingMediaConfiguration.category
            }

            else -> {
                currentMediaConfiguration.nid to
                        incomingMediaConfiguration.nid
            }
        }

        return currentId == incomingId
    }

    /**
     * Same pattern as loadPodcast, for audiobooks.
     */
    private fun loadAudioBook(id: String) {
        loadAudioBookObservable?.let { observable ->
            disposables.bindUntilDetach(
                observable.invoke(id).subscribeOn(Schedulers.io()).subscribe({ mediaConfiguration ->
                    if (mediaConfiguration.hasChannelId()) {
                        mediaConfigurationRelay.value = mediaConfiguration
                    } else {
                        playerErrorsSubject.onNext(
                            PlayerErrorException(
                                StreamException.ErrorType.NonFatal,
                                "Failed to fetch audio book while chromecasting"
                            )
                        )
                    }
                }) { e -> playerErrorsSubject.onNext(PlayerErrorException(StreamException.ErrorType.NonFatal, "Failed to fetch audio book while chromecasting", e)) }
            )
        } ?: run {
            Log2.warn("loadAudioBookObservable not implemented. Implement it to support audiobooks")
        }
    }

    override fun seekToStart() {
        // Each call builds a new layer and replaces castController, wiring its callbacks to this
        // player's handlers.
        GoogleCastLayer(context, env, env.isSupla()).also { castController = it }.initialize(
            onError = { message: JsonNode -> handleMessage(message) },
            onStatus = { status: CastStatus -> handleCastEvent(status) },
            onPrerollsPlayed = { markPlayRequested() },
            onNoContentOnChromecast = { emitContentEnded() },
            onStoppedCasting = { onSessionClosed() }
        )
    }

    override fun stopPlayback() {
        // Posts seekToLive to the controller.
        mainHandler.post {
            this.castController?.seekToLive()
        }
    }

    override fun dispatchEvent(event: ExpansionState) {
    }

   fun isReady():Boolean{
       // Synchronous read of the session flag; false without a controller.
       return this.castController?.sessionActive?.currentValue ?: false
   }
}
