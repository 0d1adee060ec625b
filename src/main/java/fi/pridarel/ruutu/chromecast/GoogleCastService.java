/*
 * Mirrors a remote cast player into the local media session and a media-style notification for as
 * long as casting lasts. onCreate builds shared Rx streams from the application's cast manager
 * (current media, progress that follows either the ad or the content, and player state) and binds
 * them to artwork loading, session metadata, session playback state, session activity and the
 * notification, each through addSubscription. Receivers for playback, volume and notification
 * broadcasts are registered after the bindings and unregistered in onDestroy. The service stops
 * itself when castingState reports false, or at once if no cast manager exists.
 */
package fi.pridarel.ruutu.chromecast;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.app.NotificationCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Pair;

import com.krux.androidsdk.R;

import fi.pridarel.player.model.AdInfo;
import fi.pridarel.player.model.MediaItem;
import fi.pridarel.player.util.AdConstants;
import fi.pridarel.player.util.Logger;
import fi.pridarel.player.view.PlaybackProgress;
import fi.pridarel.ruutu.ErrorBus;
import fi.pridarel.ruutu.RuutuApplication;
import fi.pridarel.ruutu.activities.MainActivity;
import fi.pridarel.ruutu.service.SubscriptionService;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public class GoogleCastService extends SubscriptionService {

  static final String TAG = GoogleCastService.class.getSimpleName();

  /**
   * Codes that playerState is mapped to by CastServiceHelper.toPlaybackState; any other code gives
   * an empty playback state, an active session and no notification change.
   */
  private static final int STATE_IDLE = 0;
  private static final int STATE_BUFFERING = 1;
  private static final int STATE_PLAYING = 2;
  private static final int STATE_PAUSED = 3;

  /**
   * One id is used for startForeground, notify and cancel, so every state replaces the same single
   * notification.
   */
  private static final int NOTIFICATION_ID = 13452346;
  private static final int NOTIFICATION_REQUEST_CODE = 100;
  private static final String CHANNEL_ID = "com_ruutu_chromecast_notification_channel_id";

  private final BroadcastReceiver playbackReceiver = CastServiceHelper.createPlaybackReceiver();
  private final BroadcastReceiver volumeReceiver = CastServiceHelper.createVolumeReceiver();
  private final BroadcastReceiver notificationReceiver = CastServiceHelper.createNotificationReceiver();
  /**
   * Set only once all three receivers are registered; unregisterReceivers checks it.
   */
  private boolean receiversRegistered;

  @Override
  public void onCreate(){
    super.onCreate();

    ((RuutuApplication) getApplication()).initCastManager();

    // Nothing to manage without a cast manager
    if(RuutuApplication.castManager == null){
      // Runs only when initCastManager still left castManager null; returning here skips every
      // binding that dereferences it, and receiversRegistered stays false, so onDestroy
      // unregisters nothing.
      try{
        stopService(new Intent(this, GoogleCastService.class));
      }
      catch (Exception stopException){
        ErrorBus.errors.onNext(new CastException("Failed to stop googlecast service", stopException));
      }
      return;
    }

    // publish().refCount() shares one upstream subscription among the artwork, metadata and
    // notification consumers instead of subscribing once each.
    Observable<MediaItem> sessions = RuutuApplication.castManager.currentMedia.publish().refCount();
    // While currentAd holds an ad, progress follows adProgress, otherwise contentProgress; each
    // new ad value drops the previous inner stream.
    Observable<PlaybackProgress> progress = RuutuApplication.castManager.currentAd.switchMap(ad -> ad !=
            null ? RuutuApplication.castManager.adProgress : RuutuApplication.castManager.contentProgress);
    // Emits only when the duration changes, so metadata is not rebuilt on every position tick.
    Observable<Integer> durations = progress.map(p -> p.duration).distinctUntilChanged();
    // Seeded with null so combineLatest consumers have an artwork value at once, before any image
    // has loaded.
    BehaviorSubject<Bitmap> artwork = BehaviorSubject.create((Bitmap) null);

    // Repeated events with the same code are dropped, so they do not restart the throttled stream
    // in bindPlaybackState.
    Observable<Integer> playbackState = RuutuApplication.castManager.playerState.map(CastServiceHelper::toPlaybackState).distinctUntilChanged();
    bindArtwork(sessions, artwork);
    bindMetadata(sessions, durations, artwork);
    bindPlaybackState(playbackState, progress);
    bindPlayingState(playbackState);
    bindNotification(new NotificationFeed(playbackState, sessions, artwork, progress));

    observeStopRequests();
    registerReceivers();

  }
  private void observeStopRequests() {
    addSubscription(RuutuApplication.castManager.castingState().filter(playing -> !playing).subscribe( p -> stopSelf() ));
  }


  private void bindArtwork(Observable<MediaItem> sessions, BehaviorSubject<Bitmap> subject){
    // For each item, null is emitted first to clear the previous artwork, then the loaded bitmap;
    // a failed load just completes, leaving null. switchMap drops a pending load when the item
    // changes.
    Observable<Bitmap> imageFeed = sessions.switchMap(item -> {
      if(item == null) return Observable.just(null);
      return Observable.<Bitmap>just(null).concatWith(CastServiceHelper.loadBitmap(item.image, this)
              .onErrorResumeNext(Observable.<Bitmap>empty()));
    });
    // Collapses consecutive identical values such as a null item followed by a null reset; errors
    // are ignored so the subject is never terminated.
    addSubscription(imageFeed.distinctUntilChanged().subscribe(subject::onNext, e -> {}));
  }


  private void bindMetadata(Observable<MediaItem> sessions, Observable<Integer> durations, BehaviorSubject<Bitmap> artwork) {
    // A non-null item rebuilds metadata whenever duration or artwork changes; a null item yields
    // one empty metadata object.
    Observable<MediaMetadataCompat> metadataFeed = sessions.switchMap(item -> {
        if(item != null){
          return Observable.combineLatest(
                  durations,
                  artwork,
                  (duration, bitmap) -> {
              MediaMetadataCompat.Builder metaBuilder = new MediaMetadataCompat.Builder();
              metaBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, item.title);
              if (bitmap != null && !bitmap.isRecycled()) {
                // Stores an immutable copy, so the session does not share the bitmap instance held
                // by the artwork subject.
                metaBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, bitmap.copy(bitmap.getConfig(), false));
              }

              // Unknown or zero duration is left out rather than published as zero; the value is
              // in the same milliseconds that formatTime assumes.
              if (duration > 0) {
                metaBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration);
              }
              return metaBuilder.build();
            });
        }
        return Observable.just(new MediaMetadataCompat.Builder().build());
    });
    addSubscription(metadataFeed.subscribe(
            RuutuApplication.castManager.mediaSession::setMetadata,
            e -> ErrorBus.errors.onNext(new CastException("Error handling mediametadata", e))));
  }

  private void bindPlaybackState(Observable<Integer> stateFeed, Observable<PlaybackProgress> progress) {
    // Each state change restarts the inner stream, so the new state is pushed with the next
    // progress value, then at most once per 10 seconds; nothing is pushed until progress emits.
    Observable<PlaybackStateCompat> stateForPlayer = stateFeed.switchMap(state -> progress
            .throttleFirst(10, TimeUnit.SECONDS)
            .map( p -> {
              PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder();
              switch (state) {
                case STATE_IDLE:
                  // Idle advertises no actions and resets position to 0.
                  builder.setState(PlaybackStateCompat.STATE_NONE, 0, 0.0f);
                  break;
                case STATE_BUFFERING:
                  // Buffering and paused report speed 0 and playing reports 1.0, so clients
                  // advance the position only while playing; all three advertise the same four
                  // actions.
                  builder.setState(PlaybackStateCompat.STATE_BUFFERING, p.position, 0.0f)
                          .setActions(PlaybackStateCompat.ACTION_STOP |
                                  PlaybackStateCompat.ACTION_PAUSE |
                                  PlaybackStateCompat.ACTION_PLAY |
                                  PlaybackStateCompat.ACTION_PLAY_PAUSE);
                  break;
                case STATE_PLAYING:
                  builder.setState(PlaybackStateCompat.STATE_PLAYING, p.position, 1.0f)
                          .setActions(PlaybackStateCompat.ACTION_STOP |
                                  PlaybackStateCompat.ACTION_PAUSE |
                                  PlaybackStateCompat.ACTION_PLAY |
                                  PlaybackStateCompat.ACTION_PLAY_PAUSE);
                  break;
                case STATE_PAUSED:
                  builder.setState(PlaybackStateCompat.STATE_PAUSED, p.position, 0.0f)
                          .setActions(PlaybackStateCompat.ACTION_STOP |
                                  PlaybackStateCompat.ACTION_PAUSE |
                                  PlaybackStateCompat.ACTION_PLAY |
                                  PlaybackStateCompat.ACTION_PLAY_PAUSE);
                  break;
              }
              return builder.build();
    }));
    addSubscription(stateForPlayer.subscribe(
            RuutuApplication.castManager.mediaSession::setPlaybackState,
            e -> ErrorBus.errors.onNext(new CastException("Error handling notification state", e))));
  }

  private void bindPlayingState(Observable<Integer> stateFeed) {
    // The session stays active in every state except idle.
    Observable<Boolean> isPlayingFeed = stateFeed.map(state -> state != STATE_IDLE);
    addSubscription(isPlayingFeed.subscribe(RuutuApplication.castManager.mediaSession::setActive));
  }

  private void bindNotification(NotificationFeed feed) {
    // Null pairs come from the NullPointerException handler in combinedNotifications; an idle pair
    // is not null even though its notification is, so it reaches removeNotification.
    addSubscription(feed.combinedNotifications().filter(p -> p != null)
            .subscribe(p -> {
              switch (p.first) {
                case STATE_IDLE:
                  removeNotification();
                  break;
                case STATE_BUFFERING:
                  showBufferingNotification(p.second);
                  break;
                case STATE_PLAYING:
                  showPlayingNotification(p.second);
                  break;
                case STATE_PAUSED:
                  showPausedNotification(p.second);
            }
          },
            e -> ErrorBus.errors.onNext(new CastException("Failed to update notification"))
         ));

  }

  private void removeNotification(){
    Logger.info(TAG, "removeMusicIsPlayingNotification");
    // stopForeground(true) removes a notification posted in the foreground; cancel also removes
    // one posted with notify while not in the foreground.
    stopForeground(true);
    notificationManager().cancel(NOTIFICATION_ID);
  }

  private void showPlayingNotification(Notification notification){
    Logger.debug(TAG, "createMusicIsPlayingNotification");
    // Playing is the only state that makes the service foreground; buffering and paused leave the
    // foreground with stopForeground(false), so the notification stays and is updated in place by
    // id.
    startForeground(NOTIFICATION_ID, notification);
  }

  private void showBufferingNotification(Notification notification){
    Logger.debug(TAG, "createMusicIsBufferingNotification");
    stopForeground(false);
    notificationManager().notify(NOTIFICATION_ID, notification);
  }

  private void showPausedNotification(Notification notification){
    Logger.debug(TAG, "createMusicIsPausedNotification");
    stopForeground(false);
    notificationManager().notify(NOTIFICATION_ID, notification);
  }

  private Notification buildNotification(int state, MediaItem item, Bitmap artwork, PlaybackProgress p, AdInfo ad) {
    Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
    // The extra is added only when there is media, so a tap with no item opens MainActivity
    // plainly; CLEAR_TOP with SINGLE_TOP reuses an existing instance on top.
    if (item != null) {
      notificationIntent.putExtra("launch-for-chromecast-extra", true);
    }
    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

    // Request code 0 with FLAG_UPDATE_CURRENT makes each rebuild update the extras of the same
    // pending intent.
    PendingIntent intent = PendingIntent.getActivity(getApplicationContext(),
            0,
            notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    // This close broadcast serves both as the delete intent on swipe and as the media style cancel
    // button.
    Intent closeServiceIntent = new Intent("com.sanomaentertainment.supla.player.action.CLOSE_FROM_NOTIFICATION");
    PendingIntent cancel = PendingIntent.getBroadcast(this,
            NOTIFICATION_REQUEST_CODE, closeServiceIntent,
            PendingIntent.FLAG_UPDATE_CURRENT);
    NotificationCompat.MediaStyle notificationStyle = createMediaStyle(cancel);

    CharSequence title = item == null ? getResources().getText(R.string.app_name)
            : item.title;
    CharSequence description = item == null ? "" : item.description;

    // Runs on every build on O and later; creating a channel that already exists with the same
    // values does nothing.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      createNotificationChannel2();
    }


    android.support.v4.app.NotificationCompat.Builder builder =
            new android.support.v4.app.NotificationCompat.Builder(this, CHANNEL_ID);
    // No default sound or vibration, and setOnlyAlertOnce keeps the frequent progress rebuilds
    // from alerting again.
    builder.setDefaults(0);
    builder.
            setSmallIcon(com.thirdpresence.ruutu.R.drawable.mr_button_connected_dark)
            .setContentTitle(title)
            .setContentText(description)
            .setContentIntent(intent)
            .setDeleteIntent(cancel)
            .setShowWhen(false)
            .setVisibility(Notification.VISIBILITY_PUBLIC)
            .setStyle(notificationStyle)
            .setOnlyAlertOnce(true);
    if (artwork != null && !artwork.isRecycled()) {
      builder.setLargeIcon(artwork);
    }
    // With an ad the subtext shows ad details; otherwise, once the duration is known, position and
    // duration, such as 1:05 / 1:02:05.
    if (ad != null) {
      builder.setSubText(formatAdSubtitle(getResources(), ad, p));
    } else if (p.duration > 0) {
      builder.setSubText(formatTime(p.position) + " / " + formatTime(p.duration));
    }

    // Actions come last; compact view index 0 points at the single action added there.
    addNotificationActions(state, builder, notificationStyle);
    return builder.build();
  }

  /**
   * Builds an optional sponsor title, then the ad index and count, then the remaining seconds when
   * the duration is known.
   */
  public static String formatAdSubtitle(Resources resources, AdInfo ad, PlaybackProgress p) {
    String text = "";
    if (ad.type == AdConstants.AdType.sponsroll) {
      text += resources.getString(com.thirdpresence.ruutu.R.string.sponsor_title);
    }
    text += resources.getString(com.thirdpresence.ruutu.R.string.ad_title, ad.index, ad.count);
    if (p.duration > 0) {
      // Remaining time is rounded to the nearest second: duration 30000 and position 12400 give
      // (17600 + 500) / 1000 = 18.
      text += resources.getString(com.thirdpresence.ruutu.R.string.ad_time, (p.duration - p.position + 500) / 1000);
    }
    return text;
  }

  /**
   * Example: 65000 ms gives 1:05; 3725000 ms gives 3725 s, 62 min and 1 h, so minutes are
   * zero-padded and the result is 1:02:05. Hours are not wrapped.
   */
  public static String formatTime(int millis) {
    int seconds = millis / 1000;
    int minutes = seconds / 60;
    int hours = minutes / 60;
    String result = String.format(hours > 0 ? "%02d:%02d" : "%d:%02d", minutes % 60, seconds % 60);
    return hours > 0 ? hours + ":" + result : result;
  }

  private void addNotificationActions(int mediaPlayerState, android.support.v4.app.NotificationCompat.Builder builder, NotificationCompat.MediaStyle notificationStyle){
    // Paused offers Play and playing offers Pause; buffering and idle get no action and no compact
    // view setting.
    if (mediaPlayerState == STATE_PAUSED) {
      notificationStyle.setShowActionsInCompactView(0);
      builder.addAction(android.R.drawable.ic_media_play, "Play",
              PendingIntent.getBroadcast(this, NOTIFICATION_REQUEST_CODE,
                      new Intent("com.sanomaentertainment.supla.player.action.PLAY_FROM_NOTIFICATION"), PendingIntent.FLAG_UPDATE_CURRENT));
    } else if (mediaPlayerState == STATE_PLAYING) {
      notificationStyle.setShowActionsInCompactView(0);
      builder.addAction(android.R.drawable.ic_media_pause, "Pause",
              PendingIntent.getBroadcast(this, NOTIFICATION_REQUEST_CODE,
                      new Intent("com.sanomaentertainment.supla.player.action.PAUSE_FROM_NOTIFICATION"), PendingIntent.FLAG_UPDATE_CURRENT));
    }
  }

  @Override public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onDestroy() {
    // Receivers are unregistered before super.onDestroy; the guard makes this a no-op when
    // onCreate returned early.
    unregisterReceivers();
    super.onDestroy();
  }

  private void createNotificationChannel2() {
    // High importance, no launcher badge and full visibility on the lock screen.
    NotificationChannel nChannel = new NotificationChannel(CHANNEL_ID, "Ruutu cast", NotificationManager.IMPORTANCE_HIGH);
    nChannel.setDescription("Ruutu cast");
    nChannel.setShowBadge(false);
    nChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
    notificationManager().createNotificationChannel(nChannel);
  }

  private void registerReceivers(){
    registerReceiver(
            playbackReceiver,
            CastServiceHelper.playbackFilter());
    registerReceiver(
            volumeReceiver,
            CastServiceHelper.volumeFilter());
    registerReceiver(
            notificationReceiver,
            CastServiceHelper.notificationFilter());
    receiversRegistered = true;
  }

  private void unregisterReceivers(){
    // The service may stop before the receivers were registered
    if (!receiversRegistered) {
      return;
    }
    // Cleared before unregistering, so a second call returns early instead of unregistering twice.
    receiversRegistered = false;
    unregisterReceiver(playbackReceiver);
    unregisterReceiver(volumeReceiver);
    unregisterReceiver(notificationReceiver);
  }

  private NotificationCompat.MediaStyle createMediaStyle(PendingIntent cancel){
    NotificationCompat.MediaStyle notificationStyle = new NotificationCompat.MediaStyle();
    // Linking the session token lets system media controls drive the cast session; the cancel
    // button sends the same close broadcast as a swipe.
    notificationStyle.setMediaSession(RuutuApplication.castManager.mediaSession.getSessionToken());
    notificationStyle.setCancelButtonIntent(cancel);
    notificationStyle.setShowCancelButton(true);
    return notificationStyle;
  }

  private NotificationManager notificationManager(){
    return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
  }


  /**
   * Holds the four streams combined with the current ad to build each notification.
   */
  private class NotificationFeed{

    private final Observable<Integer> playbackState;
    private final Observable<MediaItem> sessions;
    private final BehaviorSubject<Bitmap> artwork;
    private final Observable<PlaybackProgress> progress;

    NotificationFeed(Observable<Integer> playbackState, Observable<MediaItem> sessions,
                     BehaviorSubject<Bitmap> artwork, Observable<PlaybackProgress> progress) {
      this.playbackState = playbackState;
      this.sessions = sessions;
      this.artwork = artwork;
      this.progress = progress;
    }

    private Observable<Pair<Integer, Notification>> combinedNotifications(){
      // combineLatest waits until all five sources have emitted once, then rebuilds on any
      // emission; idle gives a null notification. Catching NullPointerException and returning null
      // keeps the stream alive, because a throw inside the combiner would end it with an error.
      return Observable.combineLatest(playbackState, sessions, artwork, progress, RuutuApplication.castManager.currentAd, (state, item, bitmap, p, adInfo) -> {
        try{
          return Pair.create(state, state == STATE_IDLE ? null : buildNotification(state, item, bitmap, p, adInfo));
        }
        catch (NullPointerException npe){
          ErrorBus.errors.onNext(new CastException("Failed to load notification:", npe));
          return null;
        }
      });
    }
  }
}
