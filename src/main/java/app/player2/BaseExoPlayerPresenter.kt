/*
 * Drives one ExoPlayer instance for live streams, single-file media and chaptered audiobooks, and
 * reports its state and position through inherited subjects and CurrentValue holders. load stores
 * the LoadContext. Unless the config is refused, it then lets the subclass create the player,
 * inflates the view, lets the subclass build and set a media source, seeks to the requested start,
 * and starts a one-second progress poll and a speed subscription. ExoPlayer callbacks turn player
 * events into state values, flags and error events. releaseVideo tears down subscriptions, surface
 * and player in that order, then resets the stored state so the next load starts clean.
 */
package app.player2

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import fk.BaseAnalyticsTracker
import app.backend.StreamException
import app.player.ExpansionState
import app.playback.SeekEvent
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.drm.DrmSessionManager
import com.google.android.exoplayer2.drm.DrmSessionManagerProvider
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.source.BehindLiveWindowException
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.ShuffleOrder
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.text.CueGroup
import com.google.android.exoplayer2.trackselection.MappingTrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy
import com.google.android.exoplayer2.upstream.FileDataSource
import com.google.android.exoplayer2.upstream.HttpDataSource.InvalidResponseCodeException
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.video.PlaceholderSurface as DummySurface
import fi.pridarel.core.mcc.MediaType
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import logging.Log2
import org.joda.time.Instant
import playback2.PlaybackSpeedHolder
import playback2.PlayerErrorException
import player.ContentStartTime
import player.LoadContext
import player.PlayerState
import player.PlayerStateStore
import player.PlayerHandle
import playback.AdState
import ads.AdBreak
import app.playback2.MediaConfiguration
import playback.PlaybackPosition as SeekProgress
import reactive.CurrentValue
import java.util.concurrent.TimeUnit

/**
 * Subclasses supply createPlayerInstance, buildMediaSource and setMediaSource. Nearly every player
 * call here goes through the nullable player, so until setPlayer stores an instance, play, pause
 * and seeks do nothing. The few player!! uses sit inside try blocks and report failures as
 * non-fatal events.
 */
abstract class BaseExoPlayerPresenter(protected val context: Context, protected val exoPlayerInitHelper: PlayerInitHelper, protected val pridarelEnv: BaseAnalyticsTracker) :
  BasePlayer(), Player.Listener, PlayerStateStore, PlayerHandle {
  /**
   * Exposed by observePlayerState. It starts at NotLoaded and is written only in
   * onPlayerStateChanged.
   */
  private val playerState = CurrentValue.of(PlayerState.NotLoaded)
  private var playerView: StyledPlayerView? = null
  final override var player: ExoPlayer? = null
    private set
  /**
   * Given to the player in place of the view's surface while no view is attached. releaseSurface
   * creates it lazily, and stopPlayerInstance releases it and sets it to null, so the next
   * releaseSurface builds a new one.
   */
  private var dummySurface: DummySurface? = null
  /**
   * An epoch-ms start time held back because the timeline was still empty or a placeholder.
   * seekToStartTime sets it, and applyPendingSeek uses it on the next track change and then clears
   * it.
   */
  private var pendingTimestamp: Long? = null
  /**
   * Written only by the polling path: updateLiveOffset for live progress, 0 otherwise.
   * releaseVideo resets it, and durationMs reports it clamped at zero.
   */
  private var liveOffsetMs: Long = 0
  /**
   * 10 000 ms. A position this close to the live edge counts as live, both when snapping seeks to
   * live and when reporting progress.
   */
  private val seekThresholdMs = TimeUnit.SECONDS.toMillis(10)
  protected var loadContext: LoadContext = LoadContext.getDefault()
    private set
  /**
   * Marks that playback has started for the current item. markPlaybackStarted sets it once and
   * emits seekSubject, while stopPlaybackForAd and releaseVideo clear it, so the next
   * ready-and-playing state emits again.
   */
  private val adActive = CurrentValue.of(false)

  /**
   * Stores the target as the new progress before seeking, so polled observers see it at once.
   * tryHandleFinished may then emit a failure if the player holds no items. Audiobooks seek by
   * chapter lookup; other content maps a live-relative target onto the window.
   */
  private fun seekWithProgress(progress: SeekProgress, position: Long) {
    mediaConfigState.value = SeekProgress(position, progress.duration, progress.isLive)
    tryHandleFinished()
    if (loadContext.mediaConfiguration.isAudiobook) {
      seekToWindowPosition(position)
    } else {
      val windowPosition = mapToWindowPosition(progress, position)
      player?.seekTo(windowPosition)
    }
  }

  /**
   * Turns the player's position inside the current chapter item into a book-wide position, using
   * the PodcastState taken from the window. Example: a chapter starting at 600 000 ms with the
   * player at 30 000 ms gives 630 000 ms of the book total. With no player or an empty timeline,
   * it returns the last stored progress.
   */
  private fun getPlayerProgress(timeline: Timeline): SeekProgress {
    player?.let {
      if (!timeline.isEmpty) {
        val w = Timeline.Window()
        timeline.getWindow(it.currentMediaItemIndex, w)
        val p = w.getPodcastState()
        val ms = p.startMs + it.currentPosition.toInt()
        val r: SeekProgress = SeekProgress(ms, p.totalDurationMs, false)
        return r
      }
    }
    val r: SeekProgress = mediaConfigState.currentValue
    return r
  }

  private fun isPositionInLiveWindow(position: Long, w: Timeline.Window): Boolean {
    // Example: with a default position of 120 000 ms, any position above 110 000 ms counts as at
    // the live edge.
    return position > w.defaultPositionMs - seekThresholdMs
  }

  /**
   * A seek counts as a jump to live only for live progress with a target within 10 s of the
   * reported duration. For example, duration 600 000 and target 595 000 give true, so seekTo calls
   * seekToLive instead.
   */
  private fun isSeekWithinWindow(positionMs: Long, seekProgress: SeekProgress): Boolean {
    val r: Boolean = seekProgress.isLive &&
        positionMs > seekProgress.duration - seekThresholdMs
    return r
  }

  /**
   * True for live windows under 300 000 ms (five minutes). Callers then zero the position, and
   * getWindowProgress the duration as well, so short live windows report no progress.
   */
  private fun isLongClip(isLive: Boolean, duration: Long) = isLive && duration < 300_000

  /**
   * For live progress the reported duration stands for the live edge, so the target is
   * re-expressed as a distance back from the last window's default position. Example: duration 600
   * 000, target 540 000 and default 580 000 give 580 000 − 60 000 = 520 000. This applies only
   * while the default position is less than the player's current position. Otherwise, and for
   * non-live content, the target is used as is. An exception is sent as a non-fatal event, and the
   * original value is used.
   */
  private fun mapToWindowPosition(currentProgress: SeekProgress, originalPositionMs: Long): Long {
    if (currentProgress.isLive) {
      try {
        val timeline = player!!.currentTimeline
        val w = Timeline.Window()
        timeline.getWindow(timeline.windowCount - 1, w)
        if (w.defaultPositionMs < player!!.currentPosition) {
          val difference = currentProgress.duration - originalPositionMs
          val r: Long = w.defaultPositionMs - difference
          return r
        }
      } catch (e: Exception) {
        eventSubject.onNext(
          PlayerErrorException(
            StreamException.ErrorType.NonFatal,
            "Failed to map progress position to window position, exoplayer",
            e
          )
        )
      }
    }
    val r: Long = originalPositionMs
    return r
  }

  // Seeks to the playlist item whose chapter range contains the given position.
  private fun seekToWindowPosition(position: Long) {
    // Windows are scanned in order, and the first whose end is at or past the position wins. For
    // chapters ending at 300 000 and 700 000, a position of 450 000 seeks item 1 to 150 000 ms. A
    // position past every end seeks nowhere, and any exception is sent as a non-fatal event.
    try {
      val timeline = player!!.currentTimeline
      for (i in 0 until timeline.windowCount) {
        val w = Timeline.Window()
        timeline.getWindow(i, w)
        val p = w.getPodcastState()
        if (position <= p.endMs) {
          val positionInWindow = position - p.startMs
          player?.seekTo(i, positionInWindow)
          return
        }
      }
    } catch (e: Exception) {
      eventSubject.onNext(PlayerErrorException(StreamException.ErrorType.NonFatal, "Failed to seek supla plus book, seekValue: $position", e))
    }
  }

  /**
   * Returns zero progress when there is no timeline or isLiveContent is false. Otherwise
   * audiobooks use the chapter-based position and other content the last timeline window. Any
   * exception becomes a non-fatal event plus zero progress, so callers always get a value.
   */
  protected val currentProgress: SeekProgress
    get() {
      try {
        val timeline = player?.currentTimeline
        val d = loadContext
        if (timeline == null || !this.isLiveContent()) {
          return SeekProgress(0, 0, false)
        }

        return when {
          d.mediaConfiguration.isAudiobook -> {
            getPlayerProgress(timeline)
          }
          timeline.windowCount > 0 -> {
            getProgressFromTimeline(timeline)
          }
          else -> {
            SeekProgress(0, 0, false)
          }
        }
      } catch (e: Exception) {
        eventSubject.onNext(PlayerErrorException(StreamException.ErrorType.NonFatal, "Failed to get progress, exoplayer", e))
        return SeekProgress(0, 0, false)
      }
    }

  private fun getProgressFromTimeline(timeline: Timeline): SeekProgress {
    val w = Timeline.Window()
    timeline.getWindow(timeline.windowCount - 1, w)
    // A non-seekable last window yields zero progress, marked not live.
    return if (w.isSeekable) getWindowProgress(w) else SeekProgress(0, 0, w.isSeekable)
  }

  /**
   * Live-ness comes from the window being dynamic. An unset position or duration, or a live window
   * under five minutes, zeroes both values, and a negative position clamps to 0. Near the live
   * edge the position is reported as the full duration. For example, with default 3 600 000,
   * duration 3 600 000 and position 3 595 000, the reported position becomes 3 600 000.
   */
  private fun getWindowProgress(w: Timeline.Window): SeekProgress {
    var live = w.isDynamic

    var duration = player?.duration ?: 0
    var avp = player?.currentPosition ?: 0

    if (avp == C.TIME_UNSET || duration == C.TIME_UNSET ||
        isLongClip(live, duration)
    ) {
      duration = 0
      avp = 0
    }
    var apsms = if (avp < 0) 0 else avp

    if (live && isPositionInLiveWindow(apsms, w)) {
      apsms = duration
    }

    return SeekProgress(apsms, duration, live)
  }

  /**
   * Holds only when a player exists with no media items, no video format, and a plain audio config
   * that is neither an audiobook nor a podcast episode. tryHandleFinished treats this as a failed
   * start.
   */
  private val isReadyToPlayFromStart: Boolean
    get() {
      val d = loadContext.mediaConfiguration
      val r: Boolean = player?.videoFormat == null &&
          (player != null && player?.mediaItemCount == 0) &&
          d.isAudioPlayback &&
          !d.isAudiobook &&
          !d.isPodcastEpisode
      return r
    }

  /**
   * The video counterpart of isReadyToPlayFromStart: a player exists with no items, no audio
   * format, and a non-audio config that is neither an audiobook nor a podcast episode.
   */
  private val isReadyToPlayLive: Boolean
    get() {
      val d = loadContext.mediaConfiguration
      val r: Boolean = player?.audioFormat == null &&
          (player != null && player?.mediaItemCount == 0) &&
          !d.isAudioPlayback &&
          !d.isAudiobook &&
          !d.isPodcastEpisode
      return r
    }

  private fun mediaIdForLogs(): String {
    // Only content with a channel id exposes its numeric id in error messages; everything else
    // logs "unknown".
    return if (isLiveContent()) loadContext.mediaConfiguration.nidAsInt.toString() else "unknown"
  }

  /**
   * Replaces every child of the group with the player layout. It is inflated with contentContainer
   * as the parent for layout params but added to g, and artwork and the built-in controller are
   * turned off.
   */
  private fun inflatePlayerView(g: ViewGroup) {
    g.removeAllViews()
    val lInf = LayoutInflater.from(g.context)
    val view = lInf.inflate(R.layout.player_layout, contentContainer, false)
    g.addView(view)

    playerView = g.findViewById(R.id.player_view)
    // The bottom padding specifies the fraction of the subtitle view's height to be reserved as blank space below subtitle cues.
    playerView?.subtitleView?.setBottomPaddingFraction(0.5f)
    playerView?.useArtwork = false
    playerView?.useController = false
  }

  private fun attachPlayerToSurface() {
    // Needs both a view and a player. When the view renders through a SurfaceView, video output is
    // pointed at it, replacing the placeholder that releaseSurface set.
    if (playerView != null && player != null) {
      Log2.d("Setting real surface")
      playerView?.player = player
      val surface = playerView?.videoSurfaceView
      if (surface is SurfaceView) {
        player?.setVideoSurfaceView(surface)
      }
    }
  }

  private fun observePlaybackSpeed() {
    // Applies the shared default speed now and on each change, on the main thread. The
    // subscription is handed to bindUntilStopView.
    bindUntilStopView(
      PlaybackSpeedHolder.defaultSpeed
        .asObservable()
        .distinctUntilChanged()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe { setPlaybackSpeed(it) }
    )
  }

  fun setPlaybackSpeed(speed: Double) {
    // Only the speed is given, so the pitch stays at 1. Nothing happens without a player.
    val playbackParams = PlaybackParameters(speed.toFloat())
    player?.playbackParameters = playbackParams
  }

  protected fun setPlayer(player: ExoPlayer?) {
    this.player = player
  }

  protected val player3: ExoPlayer? get() = player

  fun currentPlayer(): Player? = player

  /**
   * initializePlayback calls this first. The view, source and seek steps after it act on whatever
   * player setPlayer has stored by then.
   */
  abstract fun createPlayerInstance(loadContext: LoadContext)

  // The controls' view of this engine (PlayerStateStore): it plays no ads and keeps one position.
  override fun observePlayerState(): Observable<PlayerState> = playerState.asObservable()
  /**
   * Polls every 500 ms on the main thread, starting immediately. An unset duration is reported as
   * 0, and live-ness comes from the configuration rather than the timeline.
   */
  override fun observePosition(): Observable<SeekProgress> =
    Observable.interval(0, 500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).map { SeekProgress(player?.currentPosition ?: 0, player?.duration?.takeIf { it != C.TIME_UNSET } ?: 0, loadContext.mediaConfiguration.isLive) }
  override fun observeCurrentPosition() = observePosition()
  override fun observeDuration() = observePosition()
  /**
   * Emits the configuration current at subscription time; a later load does not reach existing
   * subscribers.
   */
  override fun observeMediaConfiguration(): Observable<MediaConfiguration> = Observable.just(loadContext.mediaConfiguration)
  override fun observeTracks(): Observable<StreamException> = eventSubject
  override fun observePlaybackInfo(): Observable<AdState> = Observable.just(AdState.getNoAdInstance())
  override fun observeBreaks(): Observable<List<AdBreak>> = Observable.just(emptyList())
  override fun observeRecommendationSource(): Observable<String> = Observable.empty()
  override fun observeMuted(): Observable<Boolean> = Observable.just(false)
  override fun setPlaybackOffset(offset: Long) = seekTo(offset)
  override fun resume() = stop()
  override fun stopPlayback() = stopPlaybackForAd()
  override fun dispatchEvent(event: ExpansionState) = applyPlaybackMode(event)
  /** What reload does: the load context again, unless the host loads the item anew (PlayerActivity: after a login or a purchase). */
  var onReload: () -> Unit = { load(loadContext) }
  override fun reload() = onReload()

  override fun load(loadContext: LoadContext) {
    this.loadContext = loadContext
    // A config that MCC refused has no stream to play; the host reports it (PlayerActivity: as Forbidden)
    if (!loadContext.mediaConfiguration.isRefused) this.initializePlayback(loadContext)
  }

  /**
   * Order matters. The source is built after the player exists and set before seeking, so seeks
   * apply to it; polling and speed observation start last. Each load runs this whole sequence
   * again.
   */
  private fun initializePlayback(loadContext: LoadContext) {
    Log2.d("Initializing player")
    createPlayerInstance(loadContext)
    Log2.d("player instance created")
    refreshPlayerView()
    Log2.d("player view refreshed")
    setMediaSource(buildMediaSource(loadContext))
    Log2.d("mediasource prepared")
    seekToContentStart(loadContext)
    startPolling()
    observePlaybackSpeed()
  }

  /**
   * Live content seeks by timestamp or offset and resets stored progress to zero, marked live, for
   * polling to fill in. On-demand audiobooks seek by chapter and others by offset. Stored progress
   * then starts at the offset (0 for a timestamp start) over the configured runtime.
   */
  private fun seekToContentStart(loadContext: LoadContext) {
    Log2.d("seeking to: ${loadContext.startTime}")
    if (loadContext.mediaConfiguration.isLive) {
      seekToStartTime(loadContext.startTime)
      mediaConfigState.value = SeekProgress(0, 0, true)
    } else {
      if (loadContext.mediaConfiguration.isAudiobook) {
        seekToPlaylistStart(loadContext)
      } else {
        seekToContentTime(loadContext.startTime)
      }
      val position = when (loadContext.startTime) {
        is ContentStartTime.OffsetFromStart -> (loadContext.startTime as ContentStartTime.OffsetFromStart).offsetFromStartMs
        is ContentStartTime.DateTimeTimestamp -> 0L
      }
      mediaConfigState.value = SeekProgress(
        position,
        loadContext.mediaConfiguration.runtimeMs,
        loadContext.mediaConfiguration.isLive
      )
    }
  }

  protected fun seekToPlaylistStart(loadContext: LoadContext) {
    // Only audiobooks with a nonzero offset seek by chapter; the rest go to the default position.
    // Chapter lengths are in seconds and are summed until the running end reaches the offset.
    // Example: chapters of 300 s and 400 s with offset 450 000 ms. After the first, the total of
    // 300 000 is below the offset, so the loop continues. At 700 000 it seeks item 1 to 450 000 −
    // 300 000 = 150 000 ms. An offset past the total seeks nowhere.
    if (loadContext.startTime is ContentStartTime.OffsetFromStart && hasStartOffset(loadContext)) {
      var chapters = loadContext.mediaConfiguration.chapters
      if (chapters.isEmpty()) {
        chapters = loadContext.mediaConfiguration.markers
      }
      val offset = (loadContext.startTime as ContentStartTime.OffsetFromStart).offsetFromStartMs
      var totalDuration: Long = 0
      for (i in chapters.indices) {
        val chapter = chapters[i]
        val durationMs = TimeUnit.SECONDS.toMillis(chapter.second)
        totalDuration += durationMs
        if (offset > totalDuration) {
          continue
        }
        val positionInChapter = offset - (totalDuration - durationMs)
        player?.seekTo(i, positionInChapter)

        break
      }
    } else {
      player?.seekToDefaultPosition()
    }
  }

  protected fun seekToStartTime(startTime: ContentStartTime) {
    // Use the timestamp only if it is set, otherwise the offset (or the default position)
    if (startTime is ContentStartTime.DateTimeTimestamp && startTime.timestampMs != 0L) {
      val timeline = player?.currentTimeline
      // An empty timeline defers the timestamp to applyPendingSeek on the next track change. A
      // null timeline means there is no player, so the default-position call does nothing.
      if (timeline != null && timeline.isEmpty) {
        Log2.d("timeline is null, attempting to seek when timeline updates")
        pendingTimestamp = startTime.timestampMs
      } else if (timeline == null) {
        Log2.w("timeline is null, seeking to default position")
        player?.seekToDefaultPosition()
      } else {
        val window = timeline.getWindow(player?.currentMediaItemIndex ?: 0, Timeline.Window())
        // A default position that is unset or zero cannot anchor the timestamp. A placeholder
        // window is retried on the next track change; otherwise playback goes to the default
        // position.
        if (window.defaultPositionMs == C.TIME_UNSET || window.defaultPositionMs == 0L) {
          if (window.isPlaceholder) {
            Log2.d("window is placeholder, attempting to seek when timeline updates")
            pendingTimestamp = startTime.timestampMs
          } else {
            Log2.w("defaultposition is unset, seeking to default position")
            player?.seekToDefaultPosition()
          }
        } else {
          // Treats the default position as "now", so the requested time lies (now − timestamp)
          // earlier. Example: default 7 200 000 with a timestamp 1 800 000 ms ago gives 5 400 000.
          // A result below 0, or at or past the window duration, falls back to the default
          // position.
          val timestampMsInAvailablePeriod = window.defaultPositionMs - (Instant.now().millis - startTime.timestampMs)
          if (timestampMsInAvailablePeriod < 0 || window.durationMs <= timestampMsInAvailablePeriod) {
            Log2.w("timestamp is outside the window, seeking to default position")
            player?.seekToDefaultPosition()
          } else {
            Log2.d("Seeking to ${Instant.ofEpochMilli(startTime.timestampMs).toDateTime()}")
            player?.seekTo(timestampMsInAvailablePeriod)
          }
        }
      }
    } else if (startTime is ContentStartTime.OffsetFromStart && startTime.offsetFromStartMs != 0L) {
      Log2.d("Seeking to ${startTime.offsetFromStartMs}ms")
      player?.seekTo(startTime.offsetFromStartMs)
    } else {
      Log2.w("no proper startTime available, seeking to default position")
      player?.seekToDefaultPosition()
    }
  }

  protected fun seekToContentTime(startTime: ContentStartTime) {
    // Only a positive offset seeks. Timestamps and zero or negative offsets use the default
    // position.
    val position = when (startTime) {
      is ContentStartTime.OffsetFromStart -> startTime.offsetFromStartMs
      is ContentStartTime.DateTimeTimestamp -> 0L
    }

    if (position > 0) {
      player?.seekTo(position)
    } else {
      player?.seekToDefaultPosition()
    }
  }

  protected fun buildPlaylistMediaSource(loadContext: LoadContext): MediaSource {
    // Chapters are used when present, otherwise markers. The choice is sent as an Is-Sample-Book
    // header (true for markers) on the shared HTTP factory and applies to the sources it creates.
    // The casts require exoPlayerInitHelper to be a DefaultPlayerInitHelper; any other type throws
    // ClassCastException.
    val (parts, isSampleBook) = if (loadContext.mediaConfiguration.chapters.isNotEmpty()) {
      Pair(loadContext.mediaConfiguration.chapters, false)
    } else {
      Pair(loadContext.mediaConfiguration.markers, true)
    }
    (exoPlayerInitHelper as DefaultPlayerInitHelper).httpDataSourceFactory
      .setDefaultRequestProperties(mapOf("Is-Sample-Book" to isSampleBook.toString()))
    val totalDurationMs = loadContext.mediaConfiguration.runtimeMs
    var startMs = 0L
    // Each part becomes a cached progressive source tagged with its start and end in the book plus
    // the total runtime. Parts of 300 s and 400 s give 0–300 000 and 300 000–700 000. Cache reads
    // go through files and misses go through HTTP, with a minimum loadable retry count of 20. The
    // items are concatenated in list order.
    val mediaSources = parts.map { (url, durationSeconds) ->
      val cacheDataSourceFactory = CacheDataSource.Factory()
        .setCache((exoPlayerInitHelper as DefaultPlayerInitHelper).cache)
        .setUpstreamDataSourceFactory((exoPlayerInitHelper as DefaultPlayerInitHelper).httpDataSourceFactory)
        .setCacheReadDataSourceFactory(FileDataSource.Factory())
      val mediaSourceFactory = ProgressiveMediaSource.Factory(cacheDataSourceFactory)
      mediaSourceFactory.setLoadErrorHandlingPolicy(DefaultLoadErrorHandlingPolicy(20))
      val endMs = startMs + durationSeconds.toLong() * 1000L
      val mediaItem = MediaItem.Builder()
        .setMediaId(loadContext.mediaConfiguration.name4)
        .setUri(url)
        .setTag(PodcastState(startMs, endMs, totalDurationMs))
        .build()
      val mediaSource = mediaSourceFactory.createMediaSource(mediaItem)
      startMs = endMs
      mediaSource
    }.toTypedArray()
    return ConcatenatingMediaSource(true, true, ShuffleOrder.DefaultShuffleOrder(mediaSources.size), *mediaSources)
  }

  protected fun buildSingleMediaSource(loadContext: LoadContext): MediaSource {
    val d = loadContext.mediaConfiguration
    // Podcasts use the first entry, or the last entry with the sample header set to true when a
    // fallback exists. Other content uses the stream URL, with http: replaced by https: when the
    // URL starts with it.
    val (url, isSampleBook, dataSourceFactory) = if (d.isPodcast()) {
      val (bookFile, isSample) = if (!d.hasPodcastFallback()) {
        Pair(d.firstEntry, false)
      } else {
        Pair(d.lastEntry, true)
      }
      (exoPlayerInitHelper as DefaultPlayerInitHelper).httpDataSourceFactory
        .setDefaultRequestProperties(mapOf("Is-Sample-Book" to isSample.toString()))
      Triple(bookFile?.first, isSample, (exoPlayerInitHelper as DefaultPlayerInitHelper).httpDataSourceFactory)
    } else {
      val streamUrl = if (d.streamUrl.startsWith("http:")) d.streamUrl.replace("http:", "https:") else d.streamUrl
      Triple(
        streamUrl, false, exoPlayerInitHelper.dataSourceFactory
      )
    }
    val mediaSourceFactory = ProgressiveMediaSource.Factory(dataSourceFactory)
    mediaSourceFactory.setLoadErrorHandlingPolicy(ForbiddenRetryPolicy(5))
    // A sample with no URL emits pauseSubject and loads MediaItem.EMPTY instead of parsing a
    // missing URI.
    val mediaSource = if (isSampleBook && url.isNullOrBlank()) {
      // No sample url available: notify and load an empty item
      pauseSubject.onNext(Unit)
      mediaSourceFactory.createMediaSource(MediaItem.EMPTY)
    } else {
      mediaSourceFactory.createMediaSource(MediaItem.fromUri(Uri.parse(url)))
    }
    return mediaSource
  }

  override fun startPlayback() {
    // Rebuilds the view only if it was dropped, then reapplies the scaling for the current mode.
    ensurePlayerView()
    applyResizeMode(playbackMode)
  }

  protected fun ensurePlayerView() {
    if (playerView == null) {
      refreshPlayerView()
    }
  }

  // Recreates the player view in the content container and attaches the player to it
  private fun refreshPlayerView() {
    // Without a container nothing happens. With one, the player moves to the placeholder surface
    // before the old view is removed, then the new view is inflated and the player attached to it.
    contentContainer?.let {
      releaseSurface()
      inflatePlayerView(it)
      attachPlayerToSurface()
    }
  }

  override fun setContentContainer(contentContainer: ViewGroup) {
    super.setContentContainer(contentContainer)
    Log2.d("initViews")
    refreshPlayerView()
  }

  override fun applyPlaybackMode(mode: ExpansionState) {
    playbackMode = mode
    applyResizeMode(mode)
  }

  /**
   * Expanded fills the view and crops the video, and normal fits it with bars; any other state
   * leaves the current settings.
   */
  protected fun applyResizeMode(mode: ExpansionState) {
    when (mode) {
      ExpansionState.EXPANDED -> {
        playerView?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        player?.videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
      }
      ExpansionState.NORMAL -> {
        playerView?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
        player?.videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT
      }
      else -> {
      }
    }
  }

  override fun release() {
    Log2.d("release")
    clearOnDetach()
    releaseVideo()
  }

  open fun isLiveContent(): Boolean {
    // Only configurations with a channel id count as live. currentProgress, mediaIdForLogs and
    // loadMedia depend on this.
    return loadContext.mediaConfiguration.hasChannelId()
  }

  /**
   * Reports the value updateLiveOffset computed, an epoch-based time, rather than a media length.
   * It is 0 for non-live progress and after releaseVideo.
   */
  override val durationMs: Long
    get() = liveOffsetMs.coerceAtLeast(0)

  protected fun isVideoContent(): Boolean {
    val d = loadContext.mediaConfiguration
    // Decided only by mediaType2 matching one of the three video types.
    return listOf(MediaType.VIDEO_CLIP, MediaType.VIDEO_EPISODE, MediaType.VIDEO_LIVE).contains(d.mediaType2)
  }

  /**
   * Pauses, clears adActive so the next start emits again, puts the player on the placeholder
   * surface and drops the view, then stops the player and clears its items. The player object is
   * kept, unlike in releasePlayer.
   */
  fun stopPlaybackForAd() {
    Log2.d("stopPlaybackForAd")
    pause()

    adActive.value = false

    releaseSurface()

    stopPlayerInstance()
  }

  /**
   * Uses the same rules as getWindowProgress on the last window: true only for a dynamic window
   * within 10 s of its default position. Unset values or a short live window zero the position
   * first.
   */
  private val isNearLiveEdge: Boolean
    get() {
      var nearLiveEdge = false

      val w = Timeline.Window()

      val timeline = player?.currentTimeline
      if (timeline != null) {
        timeline.getWindow(timeline.windowCount - 1, w)

        val isLive = w.isDynamic

        val duration = player?.duration ?: 0
        var avp = player?.currentPosition ?: 0

        if (avp == C.TIME_UNSET || duration == C.TIME_UNSET ||
            isLongClip(isLive, duration)
        ) {
          avp = 0
        }
        val apsms = if (avp < 0) 0 else avp

        nearLiveEdge = isLive && isPositionInLiveWindow(apsms, w)
      }

      return nearLiveEdge
    }

  override fun play() {
    player?.playWhenReady = true
  }

  override fun play2() = play()

  override fun pause2() = pause()

  override fun seekToStart() {
    player?.seekTo(0)
  }

  override fun pause() {
    Log2.d("pause")
    player?.playWhenReady = false
  }

  /**
   * Jumps to the window's default position, the live edge for live streams, and starts playing.
   */
  fun seekToLive() {
    Log2.d("seekToLive")
    player?.seekToDefaultPosition()
    player?.playWhenReady = true
  }

  /**
   * The listener is removed first, so the stop and clear that follow no longer reach
   * onPlayerStateChanged. The placeholder surface is released here too.
   */
  protected fun stopPlayerInstance() {
    Log2.d("Stopping Exoplayer instance")
    player?.removeListener(this)
    player?.seekToDefaultPosition()
    player?.stop()
    player?.clearMediaItems()

    dummySurface?.release()
    dummySurface = null
  }

  /**
   * Puts the player on the placeholder surface, secure only for a DrmPlayer on a device that
   * supports it. It then empties the container and forgets the view, and refreshPlayerView or
   * ensurePlayerView rebuild it later.
   */
  protected fun releaseSurface() {
    if (dummySurface == null) {
      val secure = this is DrmPlayer &&
          DummySurface.isSecureSupported(context)
      dummySurface = DummySurface.newInstanceV17(context, secure)
    }
    Log2.d("Setting DummySurface")
    player?.setVideoSurface(dummySurface)

    contentContainer?.removeAllViews()
    playerView = null
  }

  protected fun releasePlayer() {
    // Stops first so the listener and surface are detached, then releases and drops the instance.
    stopPlayerInstance()
    Log2.d("Releasing Exoplayer instance")
    player?.release()
    player = null
  }

  /**
   * By default every item gets DRM_UNSUPPORTED; subclasses override this to supply sessions, which
   * the DASH branch of buildSourceForUri uses.
   */
  open val drmSessionManagerProvider: DrmSessionManagerProvider = UnsupportedDrmProvider()

  abstract fun buildMediaSource(loadContext: LoadContext): MediaSource

  abstract fun setMediaSource(mediaSource: MediaSource)

  protected fun buildSourceForUri(loadContext: LoadContext, mediaUri: Uri, drmSessionManager: DefaultDrmSessionManager?): MediaSource {
    // A DRM config gets DASH with the DRM provider, an HLS-compatible one gets HLS, and anything
    // else gets a progressive source, all with ForbiddenRetryPolicy(5).
    val mediaSource: MediaSource = when {
      loadContext.mediaConfiguration.isDrmEnabled -> {
        val dashSource: MediaSource = DashMediaSource.Factory(
          DefaultDashChunkSource.Factory(exoPlayerInitHelper.dataSourceFactory),
          exoPlayerInitHelper.dataSourceFactory
        )
          .setDrmSessionManagerProvider(drmSessionManagerProvider)
          .setLoadErrorHandlingPolicy(ForbiddenRetryPolicy(5))
          .createMediaSource(MediaItem.fromUri(mediaUri))

        dashSource
      }
      loadContext.mediaConfiguration.isHlsCompatible -> {
        HlsMediaSource
          .Factory(exoPlayerInitHelper.dataSourceFactory)
          .setLoadErrorHandlingPolicy(ForbiddenRetryPolicy(5))
          .createMediaSource(MediaItem.fromUri(mediaUri))
      }
      else -> {
        ProgressiveMediaSource.Factory(exoPlayerInitHelper.dataSourceFactory)
          .setLoadErrorHandlingPolicy(ForbiddenRetryPolicy(5))
          .createMediaSource(MediaItem.fromUri(mediaUri))
      }
    }
    return mediaSource
  }

  protected fun tryHandleFinished(): Boolean {
    // Returns true and emits errorSubject when either empty-player condition holds, and false
    // otherwise.
    val r2 = if (isReadyToPlayLive || isReadyToPlayFromStart) {
      notifyPlaybackFailed()
      true
    } else {
      false
    }
    return r2
  }

  override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {

  }

  /**
   * Only reports errors as events and does not retry. A behind-live-window error or HTTP 403
   * becomes a recoverable data-source error, and a 404 carries the URL and media id. Everything
   * else, including non-ExoPlaybackException errors, becomes a PlaybackError.
   */
  override fun onPlayerError(e: PlaybackException) {
      when (e) {
        is ExoPlaybackException -> {
          when (e.type) {
            ExoPlaybackException.TYPE_SOURCE -> {
              val cause = e.sourceException
              if (cause is BehindLiveWindowException) {
                eventSubject.onNext(PlayerErrorException(StreamException.ErrorType.RecoverableDataSourceError, "BehindLiveWindowException exception", cause))
              } else if (cause is InvalidResponseCodeException && cause.responseCode == 403) {
                eventSubject.onNext(PlayerErrorException(StreamException.ErrorType.RecoverableDataSourceError, "Source exception (403) ${e.message}", cause))
              } else if (cause is InvalidResponseCodeException && cause.responseCode == 404) {
                val url = cause.dataSpec.uri
                val error = "Source exception (404) ($url) (${mediaIdForLogs()})"
                eventSubject.onNext(PlayerErrorException(StreamException.ErrorType.PlaybackError, error, cause))
              } else {
                eventSubject.onNext(PlayerErrorException(StreamException.ErrorType.PlaybackError, "Source exception ${e.message}", cause))
              }
            }
            ExoPlaybackException.TYPE_RENDERER -> {
              val error = "Renderer exception ${mediaIdForLogs()} ${e.rendererException.message} ${e.message}"
              eventSubject.onNext(PlayerErrorException(StreamException.ErrorType.PlaybackError, error, e.rendererException))
            }
            ExoPlaybackException.TYPE_UNEXPECTED -> {
              val details = "Unexpected exception ${mediaIdForLogs()} ${e.message}"
              eventSubject.onNext(PlayerErrorException(StreamException.ErrorType.PlaybackError, details, e.unexpectedException))
            }
            else -> {
              eventSubject.onNext(PlayerErrorException(StreamException.ErrorType.PlaybackError, "Unknown exception", e))
            }
          }
        }
        else -> {
          val e2 = "player exception is not ExoPlaybackException, (${e.errorCode}) ${e.message}"
          eventSubject.onNext(PlayerErrorException(StreamException.ErrorType.PlaybackError, e2, e.cause))
      }
    }
  }

  override fun loadMedia(loadContext: LoadContext) {
    // Only swaps the stored context, with no reload. It is ignored unless both the new config and
    // the current content have a channel id. A different id is logged as a warning but still
    // applied.
    if (!loadContext.mediaConfiguration.hasChannelId()) {
      return
    }

    if (!isLiveContent()) {
      return
    }

    if (loadContext.mediaConfiguration.nidAsInt != this.loadContext.mediaConfiguration.nidAsInt) {
      Log2.w("Illegal loadcontextUpdate")
    }

    this.loadContext = loadContext
  }

  override fun seekTo(seekValue: Long) {
    Log2.d("seeking to ${seekValue}ms")
    val progress = currentProgress
    // Marks a seek in progress, from the current position to the target. clearSeekState ends it on
    // the next ready state.
    progressState.value = SeekEvent(true, progress.position, seekValue)

    // A live target within 10 s of the edge snaps to live; anything else seeks by position.
    if (isSeekWithinWindow(seekValue, progress)) {
      seekToLive()
    } else {
      seekWithProgress(progress, seekValue)
    }
  }

  fun releaseVideo() {
    // Order: subscriptions end, the player moves to the placeholder surface, then it is stopped
    // and released. After that the context, progress, pending timestamp and live offset are reset.
    Log2.d("releaseVideo")
    clearOnStopView()
    releaseSurface()
    releasePlayer()
    adActive.value = false
    loadContext = LoadContext.getDefault()
    mediaConfigState.value = SeekProgress(0, 0, false)
    pendingTimestamp = null
    liveOffsetMs = 0L
  }

  private fun clearSeekState() {
    // Acts only while a seek is marked: it ends the seek and emits seekDoneSubject once.
    if (progressState.currentValue.seeking) {
      progressState.value = SeekEvent(false)
      seekDoneSubject.onNext(Unit)
    }
  }

  private fun notifyPlaybackFailed() {
    errorSubject.onNext(Unit)
  }

  private fun notifyBuffering() {
    stopSubject.onNext(Unit)
  }

  private fun markPlaybackStarted() {
    if (!adActive.currentValue) {
      adActive.value = true
      seekSubject.onNext(Unit)
    }
  }

  private fun notifyPlaying() {
    markPlaybackStarted()
    resumeSubject.onNext(Unit)
  }

  private fun setPendingFlag() {
    // Writes only on a change, so a repeated buffering state leaves the flag untouched.
    if (!loadingState.currentValue) {
      loadingState.value = true
    }
  }

  private fun clearPendingFlag() {
    if (loadingState.currentValue) {
      loadingState.value = false
    }
  }

  override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
    // STATE_IDLE and any unknown state map to NotLoaded, and ready splits on playWhenReady.
    playerState.value = when (playbackState) {
      Player.STATE_BUFFERING -> PlayerState.BufferingContent
      Player.STATE_READY -> if (playWhenReady) PlayerState.PlayingContent else PlayerState.PausedContent
      Player.STATE_ENDED -> PlayerState.EndedContent
      else -> PlayerState.NotLoaded
    }
    // Side effects: idle while not set to play emits stopSubject, and buffering sets the loading
    // flag. Ready clears loading, ends any seek and emits playing or stopped, and ended tears the
    // instance down.
    when (playbackState) {
      Player.STATE_IDLE -> {
        handlePlayWhenReady(playWhenReady)
      }
      Player.STATE_BUFFERING -> {
        setPendingFlag()
      }
      Player.STATE_READY -> {
        handleReadyState(playWhenReady)
      }
      Player.STATE_ENDED -> {
        handlePlaybackEnded()
      }
    }
  }

  override fun onIsLoadingChanged(isLoading: Boolean) {
  }

  override fun onIsPlayingChanged(isPlaying: Boolean) {

  }

  override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) {

  }

  override fun onRepeatModeChanged(repeatMode: Int) {

  }

  override fun onRenderedFirstFrame() {
  }

  override fun onTracksChanged(tracks: Tracks) {
    // Reports unsupported audio or video tracks as a playback error. The deferred timestamp seek
    // is applied here, but only when mapped track info exists.
    val mappedTrackInfo = exoPlayerInitHelper.trackSelector.currentMappedTrackInfo
    if (mappedTrackInfo != null) {
      val audioRendererSupport = mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO)
      val videoRendererSupport = mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO)
      if (audioRendererSupport == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS ||
          videoRendererSupport == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS
      ) {
        eventSubject.onNext(PlayerErrorException(StreamException.ErrorType.PlaybackError, "Unsupported track! ", RuntimeException("")))
      }
      applyPendingSeek()
    }
  }

  /**
   * Uses the same arithmetic as seekToStartTime but never defers again: an empty timeline or
   * unusable default position goes to the default position. The timestamp is cleared after one
   * attempt.
   */
  private fun applyPendingSeek() {
    if (pendingTimestamp != null) {
      val timestamp = pendingTimestamp!!
      Log2.d("DateTimeTimestamp found while changing tracks - attempting to seek to it")
      val timeline = player?.currentTimeline
      if (timeline != null && timeline.isEmpty) {
        Log2.w("Timeline was empty, seeking to default position")
        player?.seekToDefaultPosition()
      } else if (timeline == null) {
        Log2.w("timeline is null, seeking to default position")
        player?.seekToDefaultPosition()
      } else {
        val window =
          timeline.getWindow(player?.currentMediaItemIndex ?: 0, Timeline.Window())
        if (window.defaultPositionMs == C.TIME_UNSET || window.defaultPositionMs == 0L) {
          Log2.w("defaultPosition is unset, seeking to default position")
          player?.seekToDefaultPosition()
        } else {

          val timestampMsInAvailablePeriod = window.defaultPositionMs - (Instant.now().millis - timestamp)
          if (timestampMsInAvailablePeriod < 0 || window.durationMs <= timestampMsInAvailablePeriod) {
            Log2.w("timestamp is outside the window, seeking to default position")
            player?.seekToDefaultPosition()
          } else {
            Log2.d("Seeking to ${Instant.ofEpochMilli(timestamp).toDateTime()}")
            player?.seekTo(timestampMsInAvailablePeriod)
          }
        }
      }
      pendingTimestamp = null
    }
  }

  private fun handleReadyState(playWhenReady: Boolean) {
    // Ready ends loading and any seek. Playing emits seekSubject once per start and resumeSubject
    // every time, while paused emits stopSubject.
    clearPendingFlag()

    clearSeekState()
    if (playWhenReady) {
      notifyPlaying()
    } else {
      notifyBuffering()
    }
  }

  private fun handlePlayWhenReady(playWhenReady: Boolean) {
    if (!playWhenReady) {
      notifyBuffering()
    }
  }

  private fun handlePlaybackEnded() {
    // The end of content stops the instance the same way as an ad stop, zeroes stored progress and
    // emits pauseSubject.
    stopPlaybackForAd()
    mediaConfigState.value = SeekProgress(0, 0, false)
    pauseSubject.onNext(Unit)
  }

  fun onSeekProcessed() {
  }

  override fun onCues(cueGroup: CueGroup) {
    // When accessibility is on, each cue's text is sent as an announcement event, one event per
    // cue.
    for (cue in cueGroup.cues) {
      val accessibilityManager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
      if (accessibilityManager.isEnabled) {
        val event = AccessibilityEvent.obtain()
        event.eventType = AccessibilityEvent.TYPE_ANNOUNCEMENT
        event.className = javaClass.name
        event.packageName = context.packageName
        event.text.add(cue.text)
        accessibilityManager.sendAccessibilityEvent(event)
      }
    }
  }

  /**
   * Helpers for the polling loop; each takes the presenter explicitly.
   */
  companion object {
    private fun updateProgress(that: BaseExoPlayerPresenter, progress: SeekProgress) {
      // Stores polled progress. Live progress recomputes liveOffsetMs, and other progress sets it
      // to 0.
      that.mediaConfigState.value = progress

      if (progress.isLive) {
        that.updateLiveOffset(progress)
      } else {
        that.liveOffsetMs = 0
      }
    }

    /**
     * Ignores the tick and samples currentProgress once per tick.
     */
    private fun toLiveWindowStream(that: BaseExoPlayerPresenter, tick: Long): Observable<SeekProgress> {
      return Observable.just(that.currentProgress)
    }

    private fun isReadyToPlay(that: BaseExoPlayerPresenter, progress: SeekProgress): Boolean {
      // Passes while buffering, or while ready and set to play. Idle, ended and paused ticks are
      // dropped.
      val r = if (that.player?.playbackState == Player.STATE_BUFFERING) {
        true
      } else {
        (that.player?.playbackState == Player.STATE_READY && that.player?.playWhenReady == true)
      }
      return r
    }

    private fun hasPositionOrOffset(progress: SeekProgress): Boolean {
      // Drops on-demand progress with zero duration, which is what currentProgress returns for
      // non-live content and on errors.
      return progress.isLive || progress.duration != 0L
    }
  }

  private fun updateLiveOffset(progress: SeekProgress) {
    // Estimates the wall-clock time of the playhead as now minus its distance behind the edge,
    // adding 15 s when not near the live edge. Example: duration 600 000 and position 540 000 give
    // an offset of 60 000, so the result is now − 60 000, plus 15 000 away from the edge.
    val currentOffset = progress.duration - progress.position
    val liveOffsetMs = TimeUnit.SECONDS.toMillis(15)
    val now = Instant.now().millis - currentOffset

    this.liveOffsetMs = if (isNearLiveEdge) {
      now
    } else {
      now + liveOffsetMs
    }
  }

  private fun hasStartOffset(loadContext: LoadContext): Boolean {
    // True only for an audiobook started at a nonzero offset.
    return loadContext.startTime is ContentStartTime.OffsetFromStart &&
        (loadContext.startTime as ContentStartTime.OffsetFromStart).offsetFromStartMs != 0L && loadContext.mediaConfiguration.isAudiobook
  }

  /**
   * Provider that returns DRM_UNSUPPORTED for every item.
   */
  private class UnsupportedDrmProvider : DrmSessionManagerProvider {
    override fun get(mediaItem: MediaItem): DrmSessionManager {
      return DrmSessionManager.DRM_UNSUPPORTED
    }
  }

  private fun startPolling() {
    // Every second, starting immediately, it samples progress on the main thread. It keeps samples
    // while buffering or playing that are live or have a duration, and stores them. The
    // subscription is handed to bindUntilStopView.
    bindUntilStopView(Observable.interval(0, 1, TimeUnit.SECONDS)
      .observeOn(AndroidSchedulers.mainThread())
      .switchMap { toLiveWindowStream(this, it) }
      .filter { isReadyToPlay(this, it) }
      .observeOn(AndroidSchedulers.mainThread())
      .filter { hasPositionOrOffset(it) }
      .subscribe {
        updateProgress(this, it)
      })
  }
}
