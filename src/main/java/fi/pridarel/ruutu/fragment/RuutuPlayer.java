/*
 * Extends the shared player fragment with app wiring: it gives the base class the app's cast
 * controller and session engine, picks a CytetorPlayer view for sources that need one, stores
 * resume points through UnfinishedVideos, and re-authorizes after recoverable data source errors.
 * The recovery pipeline is set up in onPlayerCreated and kept as a registered subscription. The
 * queries and commands go through fromPlayer and withPlayer instead of exposing the
 * PlayerController.
 */
package fi.pridarel.ruutu.fragment;

import android.os.Bundle;
import android.view.ViewGroup;

import fi.pridarel.player.engine.playback.PlayerController;
import fi.pridarel.player.engine.playback.PlayerFragment;
import fi.pridarel.player.engine.playback.PlayerView;
import fi.pridarel.player.engine.state.PlayerError;
import fi.pridarel.player.engine.state.PlayerState;
import fi.pridarel.player.model.MediaSource;
import fi.pridarel.player.model.Metadata;
import fi.pridarel.player.model.UnfinishedVideo;
import fi.pridarel.player.util.Logger;
import fi.pridarel.player.view.VideoSize;
import fi.pridarel.ruutu.ErrorBus;
import fi.pridarel.ruutu.ErrorEvent;
import fi.pridarel.ruutu.RuutuApplication;
import fi.pridarel.ruutu.data.UnfinishedVideos;

import rx.Observable;

public class RuutuPlayer extends PlayerFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The cast controller is set before the base class's onCreate runs, and the session engine
        // only after it.
        setCastController(RuutuApplication.chromecastManager.getCastController());
        super.onCreate(savedInstanceState);
        setSessionEngine(RuutuApplication.sessionEngine);
    }

    @Override
    protected void onPlayerCreated() {
        // The base setup runs first, and the app's bindings and recovery subscription are attached
        // only after it returns.
        super.onPlayerCreated();

        bindPlayerEvents();
        subscribeRecoveryErrors();

    }

    // Re-authorizes the stream after a recoverable data source error.
    private void subscribeRecoveryErrors() {
        // Each recoverable error waits for the next surface size change (take(1) ends that inner
        // stream), and invalid sizes are dropped; with flatMap, errors close together each wait
        // for their own size change.
        Observable<VideoSize> recover = getPlaybackSession().errors()
                .filter(e -> e.type == PlayerError.Type.RecoverableDataSourceError)
                .flatMap(e -> getPlaybackSession().surfaceSizeChanges().take(1))
                .filter(size -> size.valid)
                .doOnNext(n -> ErrorBus.playerErrors.onNext(new PlayerError("", PlayerError.Type.PlaybackError, "Trying to recover from datasource exception")));

        // getPlaybackSession()::reauthorize evaluates getPlaybackSession() once, here, so retries
        // go to the session present at subscribe time, and each one gets the VideoSize; an error
        // in the chain is reported and, per Rx onError, ends the subscription.
        addSubscription(recover.subscribe(getPlaybackSession()::reauthorize, error -> ErrorBus.playerErrors.onNext(new PlayerError("", PlayerError.Type.UnknownError, "Failed to reauthorize stream", error))));
    }

    @Override
    public Observable<UnfinishedVideo> loadUnfinishedVideo(int assetId) {
        // take(1) completes after the first stored entry, so later updates for the asset are not
        // delivered.
        return UnfinishedVideos.load(assetId)
                .take(1);
    }

    @Override
    public void saveUnfinishedVideo(int assetId, long timestampMs) {
        // The result is only logged, and failures go to ErrorBus.appErrors rather than to the
        // caller.
        addSubscription(UnfinishedVideos.save(assetId, timestampMs)
                .subscribe(
                        e -> Logger.debug(TAG, "saveUnfinished: " + e),
                        e -> ErrorBus.appErrors.onNext(new ErrorEvent("Failed to save unfinished video ", e)))
        );
    }

    @Override
    public void removeUnfinishedVideo(int assetId) {
        // Removal marks the entry finished rather than deleting it.
        addSubscription(UnfinishedVideos.setFinished(assetId, true)
                .subscribe(
                        e -> Logger.debug(TAG, "unfinishedVideo: " + e),
                        e -> ErrorBus.appErrors.onNext(new ErrorEvent("Failed to remove unfinished video", e)))
        );
    }

    @Override
    public boolean isPlayerCompatible(PlayerView playerView, MediaSource mediaSource) {
        // instanceof binds tighter than ==, so this is true only when the view's type matches the
        // source: an Cytetor view for sources that require it, and any other view otherwise.
        return playerView instanceof CytetorPlayer == mediaSource.requiresCytetorPlayer();
    }

    @Override
    public PlayerView createPlayerView(MediaSource mediaSource, ViewGroup root) {
        // Mirrors isPlayerCompatible, so a view built here always passes that check for the same
        // source.
        if (mediaSource.requiresCytetorPlayer()) {
            return new CytetorPlayer(getActivity(), getPlayerListener(), root);
        }
        return super.createPlayerView(mediaSource, root);
    }


    public Observable<PlayerState> observePlayerState() {
        // Each query gives fromPlayer an accessor and a fallback: notLoaded here, a single null
        // for media source and metadata, a 0-by-0 VideoSize for sizes.
        return fromPlayer(PlayerController::stateChanges, Observable.just(PlayerState.notLoaded));
    }

    public PlayerState getPlayerState() {
        return fromPlayer(PlayerController::getState, PlayerState.notLoaded);
    }

    public Observable<MediaSource> observeMediaSource() {
        return fromPlayer(PlayerController::mediaSourceChanges, Observable.just(null));
    }

    public Observable<Metadata> observeMetadata() {
        return fromPlayer(PlayerController::metadataChanges, Observable.just(null));
    }

    public Observable<VideoSize> observeVideoSize() {
        return fromPlayer(PlayerController::videoSizeChanges, Observable.just(new VideoSize(0, 0, false)));
    }

    public Observable<VideoSize> observeViewSize() {
        return fromPlayer(PlayerController::viewSizeChanges, Observable.just(new VideoSize(0, 0, false)));
    }

    public void play() {
        withPlayer(PlayerController::play);
    }

    public void seekTo(long timeMs, boolean withoutPlayback) {
        withPlayer(player -> player.seekTo(timeMs, withoutPlayback));
    }

    public void pause() {
        withPlayer(PlayerController::pause);
    }

    public void stop() {
        withPlayer(PlayerController::stop);
    }

    public void selectTrack(int trackId) {
        withPlayer(player -> player.selectTrack(trackId));
    }
}
