/*
 * Builds the movie detail body inside its host activity. It reads the Movie from that activity's
 * Intent, loads the hero image, fills the date, duration, online-rights, description and metadata
 * rows, watches saved playback progress and loads recommendations. Heights published by the host
 * through publishHeight flow through a BehaviorSubject into the content container's top padding.
 * Every Rx subscription is handed to addDisposable from the base fragment, and tapping the card
 * opens the player for the same movie.
 */
package fi.pridarel.ruutu2.views.movie;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import c8.BaseFragment;

import ca.MovieMetadataBinder;
import ca.RequestOptionsProvider;

import com.bumptech.glide.Glide;
import com.thirdpresence.ruutu.R;

import e8.ListUtils;

import ea.ThumbnailListener;

import logging.AppLogger;
import logging.ErrorLog;

import fi.pridarel.browsing.cos.other.OnlineRights;
import fi.pridarel.ruutu2.RuutuApplication;
import fi.pridarel.ruutu2.domain.mapping.mappers.RecommendationMapper;
import fi.pridarel.ruutu2.views.player.PlayerActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.Map;

import l7.Movie;

import m8.ImageLoaderHelper;
import m8.ImageUrlMap;

import q8.ImageType;

import rb.RecommendationsAdapter;

import ya.DetailsTitleFormatter;

import zi.TextUtil;

public class MovieFragment extends BaseFragment {
    private static final String TAG = MovieFragment.class.getSimpleName();

    private final BehaviorSubject<Integer> scrollThreshold = BehaviorSubject.createDefault(0);
    /**
     * Starts empty and holds the latest height published by the host activity. It replays that
     * height to the subscription made in onViewCreated, so a height pushed before the view exists
     * is still applied.
     */
    private final BehaviorSubject<Integer> heightSubject = BehaviorSubject.create();

    private void openPlayer(Movie movie, View view) {
        PlayerActivity.launcher.start(getLifecycleActivity(), movie);
    }

    private static void applyTopPadding(View view, Integer top) throws Exception {
        view.setPadding(view.getPaddingLeft(), top, view.getPaddingRight(), view.getPaddingBottom());
    }

    private static void updateProgress(ProgressBar progressBar, Integer progressSeconds) throws Exception {
        // Values of zero or below leave the bar as it is, so it stays hidden until the first
        // positive progress; e.g. 0 then 120 shows it at 120, while a later 0 does not hide it
        // again.
        if (progressSeconds > 0) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(progressSeconds);
        }
    }

    private static void logHistoryError(Throwable throwable) throws Exception {
        AppLogger.logException(TAG, "Failed to get history ", throwable);
    }

    private static void logRecommendationError(Throwable throwable) throws Exception {
        AppLogger.logError("MovieFragment", "Failed to set movie to movie recommendations", throwable);
    }

    /**
     * Glide errors raised as IllegalArgumentException are logged rather than propagated, so a
     * failed request does not abort view creation.
     */
    private void loadImageUrls(ImageView view, Map<ImageType, String> imageUrls) {
        try {
            Glide.with(this)
                    .c()
                    .y0(new ImageUrlMap(imageUrls))
                    .a(RequestOptionsProvider.create())
                    .into(view);
        } catch (IllegalArgumentException e) {
            ErrorLog.log("setImageUrls", e);
        }
    }

    private void setupRecommendations(View parent, int id) {
        RecyclerView recycler = parent.findViewById(R.id.recommendations_thumbnails);
        // Thumbnail events are ignored on this screen
        RecommendationsAdapter adapter = new RecommendationsAdapter(recycler.getRecycledViewPool(), new ThumbnailListener() {
            @Override
            public void onThumbnailClicked(int position) {}

            @Override
            public void onMoreClicked() {}
        }, getLifecycleActivity());
        recycler.setAdapter(adapter);
        // The mapped list is delivered on the main thread because setItems updates the adapter;
        // errors are only logged, leaving the list as it was.
        addDisposable(RecommendationMapper.mapRecommendations(id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(adapter::setItems, throwable -> logRecommendationError(throwable)));
    }

    /**
     * Each optional row follows one pattern: its container becomes GONE when the value is empty,
     * and its text is written only when the row is shown.
     */
    private void bindMovieDetails(Movie movie, View content) {
        View dateContainer = content.findViewById(R.id.date_container);
        String date = movie.getDate();
        boolean hasDate = !TextUtil.isEmpty(date);
        dateContainer.setVisibility(hasDate ? View.VISIBLE : View.GONE);
        if (hasDate) {
            TextView dateView = content.findViewById(R.id.date);
            dateView.setText(date);
        }

        View durationContainer = content.findViewById(R.id.duration_container);
        long duration = movie.getDurationMinutes();
        // For example, 95 minutes shows the row with the length_in_mins string formatted with 95,
        // while 0 hides it.
        durationContainer.setVisibility(duration > 0 ? View.VISIBLE : View.GONE);
        if (duration > 0) {
            TextView durationView = content.findViewById(R.id.duration);
            durationView.setText(getString(R.string.length_in_mins, duration));
        }

        // Only rights passing OnlineRights::isFree are formatted, with a label prefix; an empty
        // result hides the row.
        String freeOnlineRights = OnlineRights.onlineRights("Ilmaisena ",
                ListUtils.filter(movie.getOnlineRights(), OnlineRights::isFree));
        View freeContainer = content.findViewById(R.id.online_rights_free_container);
        boolean hasFree = !TextUtil.isEmpty(freeOnlineRights);
        freeContainer.setVisibility(hasFree ? View.VISIBLE : View.GONE);
        if (hasFree) {
            TextView freeView = content.findViewById(R.id.online_rights_free);
            freeView.setText(freeOnlineRights);
        }

        String paidOnlineRights = OnlineRights.onlineRights("",
                ListUtils.filter(movie.getOnlineRights(), OnlineRights::isPaid));
        View paidContainer = content.findViewById(R.id.online_rights_paid_container);
        boolean hasPaid = !TextUtil.isEmpty(paidOnlineRights);
        paidContainer.setVisibility(hasPaid ? View.VISIBLE : View.GONE);
        if (hasPaid) {
            ImageView paidIcon = content.findViewById(R.id.online_rights_paid_image);
            // The paid row's icon uses the same formatted title URL as the sticker image. When
            // that URL is null the icon is skipped and keeps whatever the layout defines.
            String titleUrl = DetailsTitleFormatter.format(movie);
            if (titleUrl != null) {
                ImageLoaderHelper.loadInto(paidIcon.getContext(), paidIcon, titleUrl, false, 0);
            }

            TextView paidView = content.findViewById(R.id.online_rights_paid);
            paidView.setText(paidOnlineRights);
        }

        TextView descriptionView = content.findViewById(R.id.description);
        descriptionView.setText(movie.getDescription());

        MovieMetadataBinder.bind(movie, content);
    }

    public void publishHeight(int height) {
        heightSubject.onNext(height);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance across configuration changes, so both subjects and their last values
        // survive while the view is rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_movie, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Intent intent = getLifecycleActivity().getIntent();
        // Not null-checked: the host finishes before inflating its layout when the extra is
        // missing.
        Movie movie = (Movie) intent.getSerializableExtra("video");

        int promoActionBarScrollThreshold = getResources().getDimensionPixelOffset(R.dimen.promo_actionbar_scroll_threshold);
        scrollThreshold.onNext(promoActionBarScrollThreshold);

        ImageView imageView = view.findViewById(R.id.thumbnail_image);
        loadImageUrls(imageView, movie.getImageUrls());

        View content = view.findViewById(R.id.content_container);
        // distinctUntilChanged skips repeated equal heights, so padding changes only when the
        // toolbar height changes. There is no observeOn, so padding is applied on whichever thread
        // calls publishHeight.
        addDisposable(heightSubject
                .distinctUntilChanged()
                .subscribe(top -> applyTopPadding(content, top)));

        content.findViewById(R.id.card).setOnClickListener(v -> openPlayer(movie, v));

        ProgressBar progressBar = content.findViewById(R.id.progress_bar);
        // Hidden until the progress stream reports a positive number of seconds.
        progressBar.setVisibility(View.GONE);
        // Progress updates switch to the main thread before touching the bar; a failing stream is
        // logged and the bar keeps its state.
        addDisposable(RuutuApplication.getInstance()
                .progressRepository
                .watchProgress(movie)
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(seconds -> updateProgress(progressBar, seconds), throwable -> logHistoryError(throwable)));

        bindMovieDetails(movie, content);

        String formattedTitleUrl = DetailsTitleFormatter.format(movie);
        // Without a formatted title URL the sticker keeps the visibility set by the layout.
        if (formattedTitleUrl != null) {
            ImageView titleView = view.findViewById(R.id.sticker_image);
            ImageLoaderHelper.loadInto(titleView.getContext(), titleView, formattedTitleUrl, false, 0);
            titleView.setVisibility(View.VISIBLE);
        }

        setupRecommendations(view, movie.getRecommendationId());
    }
}
