package fi.pridarel.ruutu2.repository

import history.HistoryApi
import fi.pridarel.core.authentication.AuthenticationHelper
import fi.pridarel.core.authentication.ReauthenticationOptions
import fi.pridarel.core.history.ConsumerService
import fi.pridarel.core.history.HistoryItem
import fi.pridarel.core.history.HistoryItemBody
import fi.pridarel.core.history.HistoryItemType
import fi.pridarel.core.history.HistoryResponse
import fi.pridarel.core.briveria.BriveRiaToken
import fk.BaseAnalyticsTracker
import app.auth3.ReAuthenticationResult
import reactive.CurrentValue
import io.reactivex.Observable
import io.reactivex.Single
import app.logging2.logAuthError
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import logging.Log2 as Log
import java.io.IOException
import java.util.concurrent.TimeUnit
import app.playback2.HistoryContent

/**
 * Repository for fetching and updating history items.
 *
 * Provides functions for fetching the user's history and sending updates to it.
 */
class VideoHistoryRepository(
    private val pridarelEnv: BaseAnalyticsTracker,
    private val reAuthenticationProvider: AuthenticationHelper,
    private val historyApiV2: HistoryApi,
) {

    /**
     * Holds the login subscription and every in-flight request. connect() hands it out, so
     * disposing that result cancels all of them, and RxJava disposes anything added afterwards at
     * once.
     */
    private val disposables = CompositeDisposable()
    /**
     * Stays Loading until the first loadHistory() outcome.
     */
    private val historyState: CurrentValue<HistoryState> = CurrentValue.of(HistoryState.Loading)
    private val pendingIds = mutableListOf<Int>()
    private var historyLoad: Disposable? = null

    /**
     * Fetches playback position and finished status for a specific episode or movie.
     *
     * Returns a pair of position (in milliseconds) and finished status (boolean).
     * If the item is not found in history or the token is invalid, returns (0, false).
     */
    private fun fetchHistoryItem(
        itemType: HistoryItemType,
        parentId: Int,
        token: BriveRiaToken,
    ): Observable<Pair<Long, Boolean>> {
        // An invalid token gives (0, false) without any network call.
        return if (token.isValid()) {
            historyApiV2.getHistory(
                token.asBearerToken(),
                itemType.asQueryParameter(),
                ConsumerService.RUUTU.asQueryParameter(),
                parentId.toString(),
            ).switchMap { response ->
                fun toPositionAndFinished(it: HistoryResponse): Observable<Pair<Long, Boolean>> {
                    // Only the first returned item is used. As a side effect, it is also written
                    // into the cached history.
                    val positionAndFinished = it.items.firstOrNull()?.run {
                        upsertHistoryItem(this)
                        // The API position is in seconds, for example 95 becomes 95000 ms.
                        this.position.times(1000).toLong() to this.finished
                    } ?: (0L to false)

                    return Observable.just(positionAndFinished)
                }
                toPositionAndFinished(response)
            }
        } else {
            Observable.just(0L to false)
        }
    }

    /**
     * Fetches the history from the API and returns a list of [HistoryContent] items.
     * @param briveRiaToken the token to use for authentication
     */
    private fun fetchHistory(briveRiaToken: BriveRiaToken): Observable<List<HistoryContent>> =
        historyApiV2.getHistory(
            briveRiaToken.asBearerToken(),
            HistoryItemType.VIDEO.asQueryParameter(),
            ConsumerService.RUUTU.asQueryParameter()
        ).map { response ->
            fun toHistoryItems(it: HistoryResponse) =
                it.items.map {
                    // The series id becomes parentId, and the position is converted from seconds
                    // to milliseconds.
                    HistoryContent(
                        contentId = it.id,
                        seriesId = it.seriesId,
                        watchedMs = it.position.times(1000).toLong(),
                        finished = it.finished,
                    )
                }
            toHistoryItems(response)
        }

    /**
     * Sends a finished request to the API.
     */
    private fun submitFinished(event: FinishedEvent) {
        // The token is read before the login check and is used as-is when it is still valid.
        val token = pridarelEnv.getAccount().briveRiaToken
        if (!pridarelEnv.getAccount().isLoggedIn) {
            Log.info("Not sending finished request, user is not logged in.")
            return
        }
        if (token.isValid()) {
            sendFinished(event, token)
        } else {
            // Kept in disposables so that disposing the connect() result also cancels the
            // reauthentication.
            disposables.add(
                reAuthenticationProvider.reauthenticate(ReauthenticationOptions.OVPReauthentication)
                    .toObservable()
                    .subscribe(
                        { g ->
                            fun refreshAndSendFinished(g: ReAuthenticationResult) {
                                // Validity is checked on the token returned by reauthentication.
                                when (g.newAuthenticationStatus.briveRiaToken.isValid()) {
                                    true -> sendFinished(event, g.newAuthenticationStatus.briveRiaToken)
                                    else -> Log.debug("Not sending finished request, user does not have valid ovp auth token.")
                                }
                            }
                            refreshAndSendFinished(g)
                        },
                        { e ->
                            fun logTokenRefreshError(e: Throwable) {
                                Log.logAuthError(e, "Error while refreshing tokens in VideoHistoryRepository.")
                            }
                            logTokenRefreshError(e)
                        }
                    )
            )
        }
    }

    /** Updates the history item in cache after finished request is sent. Registers a new finished marker.
     * @param event the finished event data to be used for updating history
     */
    private fun onFinishedRequestCompleted(event: FinishedEvent) {
        // Only a Loaded state is changed. Otherwise the update is dropped with a warning and no
        // later reload replays it.
        fun updateHistoryWithFinished(current: HistoryState, event: FinishedEvent) {
            when (current) {
                is HistoryState.Loaded -> {
                    // Removes any entry for parentId and appends a finished marker with no series
                    // and position 0, so the item moves to the end of the list.
                    val updated =
                        current.items.filter { it.contentId != event.parentId.toString() } +
                            HistoryContent(event.parentId.toString(), null, 0, finished = true)
                    historyState.value = HistoryState.Loaded(updated)
                }

                else -> Log.warn("onFinishedRequestCompleted, but history is not loaded")
            }
        }
        updateHistoryWithFinished(historyState.value, event)
    }

    /**
     * Sends a track request to the API.
     * @param event the event data to be used for tracking
     */
    private fun submitTrack(event: TrackEvent) {
        val token = pridarelEnv.getAccount().briveRiaToken
        if (!pridarelEnv.getAccount().isLoggedIn) {
            Log.info("Not sending track request, user is not logged in.")
            return
        }
        if (token.isValid()) {
            sendTrack(event, token)
        } else {
            disposables.add(
                reAuthenticationProvider.reauthenticate(ReauthenticationOptions.OVPReauthentication)
                    .toObservable()
                    .subscribe(
                        { g ->
                            fun refreshAndSendTrack(g: ReAuthenticationResult) {
                                when (g.newAuthenticationStatus.briveRiaToken.isValid()) {
                                    true -> sendTrack(event, g.newAuthenticationStatus.briveRiaToken)
                                    else -> Log.debug("Not sending track request, user does not have valid ovp auth token.")
                                }
                            }
                            refreshAndSendTrack(g)
                        },
                        { e ->
                            fun logTrackTokenError(e: Throwable) {
                                Log.logAuthError(e, "Error while refreshing tokens in VideoHistoryRepository.")
                            }
                            logTrackTokenError(e)
                        },
                    )
            )
        }
    }

    /**
     * Updates the history item in cache after tracking request is sent. Registers a new item.
     * @param event the event data to be used for updating history
     */
    private fun onTrackRequestCompleted(event: TrackEvent) {
        fun updateTrackedVideo(current: HistoryState, event: TrackEvent) {
            when (current) {
                is HistoryState.Loaded -> {
                    // Replaces any entry for the video and appends it unfinished at the tracked
                    // position. For example, an entry at 30000 ms becomes the last item with the
                    // new positionMs.
                    val updated = current.items.filter { it.contentId != event.videoId.toString() } +
                        HistoryContent(
                            event.videoId.toString(),
                            event.seriesId.toString(),
                            event.positionMs,
                            finished = false
                        )
                    historyState.value = HistoryState.Loaded(updated)
                }

                else -> Log.warn("OnTrackRequestCompleted, but history is not loaded")
            }
        }
        updateTrackedVideo(historyState.value, event)
    }

    /**
     * Loads the user's history by fetching it from the API.
     *
     * If the user is not logged in, emits an empty [HistoryState.Loaded]. If the token is empty,
     * emits [HistoryState.Empty].
     * Refreshes the token if it is invalid.
     * Emits [HistoryState.Loading] while loading, [HistoryState.Loaded] when loaded, and [HistoryState.Empty]
     * if loading fails.
     * Retries 2 times with a delay of 3 seconds if an [IOException] occurs.
     */
    private fun loadHistory() {
        historyLoad?.let { disposables.remove(it) }
        // Logged out gives an empty Loaded, not Empty, so observers see "no history" rather than a
        // failure.
        if (!pridarelEnv.getAccount().isLoggedIn) {
            Log.info("User is not logged in, emptying history")
            historyState.value = HistoryState.Loaded(emptyList())
            return
        }
        val account = pridarelEnv.getAccount()
        val token = account.briveRiaToken
        // An empty token ends in Empty with no request and no reauthentication.
        if (token.isEmpty()) {
            historyState.value = HistoryState.Empty
            return
        }
        // When reauthentication reports unwantedLogout, the result is an error. The retry below
        // does not retry it, so the state ends as Empty.
        val reAuthenticated: Observable<BriveRiaToken> = when (token.isValid()) {
            true -> Observable.just(token)
            false -> reAuthenticationProvider.reauthenticate(ReauthenticationOptions.OVPReauthentication)
                .toObservable()
                .switchMap {
                    fun refreshTokenOrFail(it: ReAuthenticationResult): Observable<BriveRiaToken> =
                        when (it.unwantedLogout) {
                            true -> Observable.error(RuntimeException("Token refresh caused user to be logged out"))
                            false -> Observable.just(it.newAuthenticationStatus.briveRiaToken)
                        }
                    refreshTokenOrFail(it)
                }
        }
        // Set only after the early exits, so logged-out and empty-token paths never pass through
        // Loading.
        historyState.value = HistoryState.Loading
        disposables.add(
            reAuthenticated.switchMap { token -> fetchHistory(token) }
                .retryWhen { errors ->
                    fun retryOnIoError(errors: Observable<Throwable>): Observable<Long> =
                        errors.switchMap { error ->
                            // Which errors to retry
                            fun retryIfIoException(error: Throwable): Observable<IOException> = when (error) {
                                is IOException -> Observable.just(error) // retry
                                else -> Observable.error(error)
                            }
                            // Only IOException is retried. Any other error ends the error stream
                            // and reaches the error handler below.
                            retryIfIoException(error)
                        }
                            // How many retries
                            .zipWith(
                                Observable.range(1, 3)
                            ) { e: IOException, integer: Int ->
                                fun withRetryCount(e: IOException, integer: Int) = integer
                                // Pairing errors with range(1, 3) allows at most two retries and the
                                // third error is rethrown, so there are up to three fetch attempts in total.
                                if (integer > 2) throw e else withRetryCount(e, integer)
                            }
                            // Waiting delay between retries
                            .flatMap { retryCount ->
                                fun retryDelay(it: Int): Observable<Long> =
                                    Observable.timer((3).toLong(), TimeUnit.SECONDS)
                                // The delay is a fixed 3 seconds whatever the retry count, so
                                // retries add up to about 6 seconds.
                                retryDelay(retryCount)
                            }
                    retryOnIoError(errors)
                }
                .subscribe(
                    { list ->
                        fun onHistoryLoaded(list: List<HistoryContent>) {
                            Log.info("History loaded (${list.size} items)")
                            historyState.value = HistoryState.Loaded(list)
                        }
                        onHistoryLoaded(list)
                    },
                    { e ->
                        fun onHistoryLoadFailed(e: Throwable) {
                            Log.error(e, "History could not be loaded.")
                            // Any failure that reaches here, including a logout during refresh,
                            // leaves history as Empty.
                            historyState.value = HistoryState.Empty
                        }
                        onHistoryLoadFailed(e)
                    }
                ).also { historyLoad = it }
        )
    }

    /** Sends a finished event for the specified parent ID and updates the history accordingly.
     * @param event the finished event data to be used for updating history
     * @param authToken the token to use for authentication
     */
    private fun sendFinished(event: FinishedEvent, authToken: BriveRiaToken) {
        // The response body is ignored. On success only the local finished marker is written, and
        // on error the cache is left unchanged.
        disposables.add(
            historyApiV2.finishItem(
                authToken.asBearerToken(),
                HistoryItemType.VIDEO.asQueryParameter(),
                event.parentId.toString(),
                HistoryItemBody.VideoHistoryItemBody(ConsumerService.RUUTU.asQueryParameter())
            )
                .map { response ->
                    fun passThroughEvent(event: FinishedEvent, response: HistoryResponse): FinishedEvent = event
                    passThroughEvent(event, response)
                }
                .subscribe(
                    { g ->
                        fun onFinishedSent(g: FinishedEvent) {
                            onFinishedRequestCompleted(g)
                        }
                        onFinishedSent(g)
                    },
                    { e ->
                        fun logFinishedError(e: Throwable) {
                            Log.error(e, "Failed to send finished request")
                        }
                        logFinishedError(e)
                    }
                )
        )
    }

    /** Sends a track event for the specified video ID and updates the history accordingly.
     * @param event the event data to be used for updating history
     * @param authToken the token to use for authentication
     */
    private fun sendTrack(event: TrackEvent, authToken: BriveRiaToken) {
        // The position is sent in whole seconds, truncated. For example, 95700 ms is sent as 95.
        var request: Disposable? = null
        request =
            historyApiV2.trackProgress(
                authToken.asBearerToken(), HistoryItemType.VIDEO.asQueryParameter(), event.videoId.toString(),
                HistoryItemBody.VideoHistoryItemBody(
                    ConsumerService.RUUTU.asQueryParameter(),
                    (event.positionMs / 1000).toInt(), event.seriesId
                )
            )
                .map { response ->
                    fun passThroughTrackEvent(event: TrackEvent, response: HistoryResponse): TrackEvent = event
                    passThroughTrackEvent(event, response)
                }
                .doFinally { request?.let { disposables.delete(it) } }
                .subscribe(
                    { j ->
                        fun onTrackSent(j: TrackEvent) {
                            onTrackRequestCompleted(j)
                        }
                        onTrackSent(j)
                    },
                    { e ->
                        fun logTrackError(e: Throwable) {
                            Log.error(e, "Failed to send track request")
                        }
                        logTrackError(e)
                    }
                )
        request?.let { if (!it.isDisposed) disposables.add(it) }
    }

    /** Updates the history item in cache with a new entry or updates an existing one.
     * @param item the item to be added to or updated in cache
     */
    private fun upsertHistoryItem(item: HistoryItem) {
        fun updateHistoryItem(current: HistoryState, item: HistoryItem) {
            when (current) {
                is HistoryState.Loaded -> {
                    // Replaces or adds the entry for item.id, moving it to the end, with the
                    // position converted from seconds to milliseconds.
                    val updated = current.items.filter { it.contentId != item.id } +
                        HistoryContent(item.id, item.seriesId, (item.position * 1000).toLong(), item.finished)
                    historyState.value = HistoryState.Loaded(updated)
                }

                else -> Log.warn("upsertHistory, but history is not loaded")
            }
        }
        updateHistoryItem(historyState.value, item)
    }

    /** Reloads the history when the user state changes.
     * @param s the emitted login change
     */
    private fun reloadOnUserChange(s: String) {
        // Every login change reloads, whatever value was emitted.
        loadHistory()
    }

    /** Subscribes to login state changes and reloads the history accordingly.
     * @param compositeDisposable the container that holds the subscription
     */
    private fun subscribeToLogin(compositeDisposable: CompositeDisposable) {
        // Each connect() call adds another login subscription, so calling it twice makes every
        // login change reload twice.
        compositeDisposable.add(
            pridarelEnv.getAccount().observeShogunId().subscribe { s ->
                reloadOnUserChange(s)
            }
        )
    }

    /**
     * [Observable] that emits the current state of the history.
     *
     * Connect to the repository first before subscribing to this state.
     * Disconnect from the repository when the state is no longer needed.
     */
    fun getHistoryStateFlow(): Observable<HistoryState> = historyState.asObservable()

    /**
     * Fetches the last played (and finished) state for the given content. In case the episode has never
     * been played, returns information that the episode has not been completed.
     *
     * Provides fresh state if the user is logged in. Otherwise, emits a default state.
     *
     * @param parentId the ID of the series, episode or movie to get the last played (and finished) state for.
     * @param itemType the type of the content to get the last played (and finished) state for.
     */
    fun getResumePosition(parentId: Int, itemType: HistoryItemType): Observable<Pair<Long, Boolean>> {
        val token = pridarelEnv.getAccount().briveRiaToken
        // When logged out, the default (0, false) is emitted without touching the cache or the
        // network.
        return if (!pridarelEnv.getAccount().isLoggedIn) {
            Log.info("Not sending track request, user is not logged in.")
            Observable.just(0L to false)
        } else {
            // unwantedLogout is not checked here. The refreshed token goes straight to
            // fetchHistoryItem, which returns (0, false) if that token is invalid.
            val authenticated: Single<BriveRiaToken> = when (token.isValid()) {
                true -> Single.just(token)
                false -> reAuthenticationProvider.reauthenticate(ReauthenticationOptions.OVPReauthentication)
                    .map { g ->
                        fun extractOvpToken(it: ReAuthenticationResult): BriveRiaToken =
                            it.newAuthenticationStatus.briveRiaToken
                        extractOvpToken(g)
                    }
            }
            // With switchMap, the lookup uses whichever token the step above produced.
            authenticated.toObservable().switchMap { token -> fetchHistoryItem(itemType, parentId, token) }
        }
    }

    /**
     * Marks the episode or movie as finished in the history and submits to the API.
     * @param parentId the ID of the series, episode or movie to mark as finished.
     * @param addNextEpisodeToUnfinished whether to add the next episode to unfinished items
     */
    fun markFinished(parentId: Int, addNextEpisodeToUnfinished: Boolean) =
        submitFinished(FinishedEvent(parentId, addNextEpisodeToUnfinished))

    /**
     * Registers the progress of a specific video to be sent to the API.
     * @param videoId the ID of the video being tracked
     * @param seriesId the ID of the series the video belongs to
     * @param totalMs the total duration of the video in milliseconds
     * @param positionMs the current playback position in milliseconds
     */
    fun trackPlayback(videoId: Int, seriesId: Int, totalMs: Int, positionMs: Long) =
        submitTrack(
            TrackEvent(
                videoId = videoId,
                parentId = seriesId,
                seriesId = seriesId,
                positionMs = positionMs
            )
        )

    /**
     * Subscribes to login state changes, each of which reloads the history. Returns the disposable
     * holding the repository's subscriptions.
     */
    fun connect(): Disposable {
        // History is loaded only when observeShogunId() emits. Until then the state stays Loading.
        subscribeToLogin(disposables)
        return disposables
    }
}
