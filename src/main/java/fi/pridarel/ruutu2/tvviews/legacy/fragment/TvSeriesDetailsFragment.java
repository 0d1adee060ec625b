/*
 * Shows a TV details screen for one series: a header row with the series image and action buttons,
 * followed by one card row per season. onCreate sets up the presenters and the rows adapter, then
 * takes the series from the intent extra or fetches it by id. buildRows then fills the header,
 * starts the image load and subscribes to the episode listing and to the favorite and login state.
 * updateRows swaps the rows after the header and stores the row indices that the section buttons
 * jump to, and the click listener reads those indices. Every Rx subscription goes into one set
 * that onDestroy unsubscribes.
 */
package fi.pridarel.ruutu2.tvviews.legacy.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.leanback.app.DetailsSupportFragment;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.FullWidthDetailsOverviewSharedElementHelper;

import com.bumptech.glide.Glide;
import com.thirdpresence.ruutu.R;

import fi.pridarel.ruutu2.RuutuApplication;
import fi.pridarel.ruutu2.tvviews.auth.TvAuthActivity;
import fi.pridarel.ruutu2.tvviews.legacy.activity.TvSearchActivity;

import hu.akarnokd.rxjava.interop.RxJavaInterop;


import io.reactivex.BackpressureStrategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import logging.AppLogger;
import app.logging.CrashReporter;

import app.guide.Series;
import app.video.VideoItem;


import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import ui.DimensionUtils;


public class TvSeriesDetailsFragment extends DetailsSupportFragment {


    private static final String TAG = TvSeriesDetailsFragment.class.getSimpleName();

    /**
     * Created in onCreate with a class-based presenter selector, so it must exist before buildRows
     * runs. Index 0 holds the overview row; everything from rowsBefore onward belongs to
     * updateRows.
     */
    private androidx.leanback.widget.ArrayObjectAdapter rowsAdapter;
    /**
     * Built in a field initializer, so the application environment and its bookmark repository
     * must be ready when the fragment is constructed.
     */
    private final FavoritesManager favoritesManager = new FavoritesManager(RuutuApplication.Companion.getEnv().bookmarkRepository);
    /**
     * Filled only through addSubscription; being a set, adding the same instance twice keeps one
     * entry.
     */
    private final HashSet<Subscription> subscriptions = new HashSet<>();
    /**
     * Row indices in rowsAdapter that the three section actions jump to; they stay 0, the overview
     * row, until updateRows first runs.
     */
    private int streamPosition = 0;
    private int episodePosition = 0;
    private int videoPosition = 0;

    // The series' episodes, of all seasons, from the dynamic Gatling API.
    private static Observable<List<VideoItem>> loadSeriesComponents(Series series, Context context) {
        // Requests a single page of at most 200 episodes starting at offset 0, so a series with
        // more episodes gets only the first 200 the backend returns.
        String url = RuutuApplication.Companion.getEnv().pridarelEnv.getBackendProfile().getDynamicGatlingApiUrl()
                + "episode/2/?series_id=" + series.id + "&limit=200&offset=0";
        // The response is parsed by VideoItem.Companion::parseVideoItems into an Rx v1 Observable,
        // which buildRows maps into season rows.
        return RuutuApplication.Companion.getEnv().dynamicGatlingApiRepository.listingAsV1Observable(url, VideoItem.Companion::parseVideoItems);
    }

    /**
     * Action with id 4 that carries the latest favorite and login flags; only updateFavoriteState
     * writes them, and the click listener matches this action by identity, not by id.
     */
    private static class FavoriteRow extends androidx.leanback.widget.Action {
        private boolean favorite = false;
        private boolean loggedIn = false;

        public FavoriteRow(long id) {
            super(id);
        }
    }

    /**
     * The overview row is added before rowsBefore is read, so the component rows always land after
     * it. Two subscriptions and the click listener are registered through addSubscription.
     */
    private void buildRows(final Series series, boolean buildEpisodes) {


        final androidx.leanback.widget.DetailsOverviewRow row = new androidx.leanback.widget.DetailsOverviewRow(series);
        final androidx.leanback.widget.ArrayObjectAdapter adapter = new androidx.leanback.widget.ArrayObjectAdapter();
        // An action appears only when its count is positive; e.g. a series with episodes and clips
        // but no live streams gets the actions with ids 2 and 3, and the click listener relies on
        // these ids.
        if (series.liveStreamCount > 0) {
            adapter.add(new androidx.leanback.widget.Action(1, "Livet"));
        }
        if (series.episodeCount > 0) {
            adapter.add(new androidx.leanback.widget.Action(2, "Jaksot"));
        }
        if (series.clipCount > 0) {
            adapter.add(new androidx.leanback.widget.Action(3, "Klipit"));
        }
        // Not added to the adapter here; updateFavoriteState adds it once both the favorite and
        // login sources have emitted.
        final FavoriteRow favoriteRow = new FavoriteRow(4);

        row.setActionsAdapter(adapter);
        rowsAdapter.add(row);
        setAdapter(rowsAdapter);

        // Target size for the image request, read from dimension resources in pixels.
        final Resources resources = getActivity().getResources();
        final int width = resources.getDimensionPixelSize(R.dimen.tv_card_image_width);
        final int height = resources.getDimensionPixelSize(R.dimen.tv_card_image_height);

        // startPostponedEnterTransition() runs after a successful or failed image load and also
        // when the request throws. The failure path then reaches the same step as a finished load.
        // The placeholder callbacks do not call it.
        try {
            // Picks the image whose key has the greatest width, e.g. keys 320 and 1280 wide give
            // the 1280 image; an empty map loads null, which Glide reports as a failed load, so
            // the transition still starts.
            Glide.with(this)
                    .asDrawable()
                    .load(series.images.isEmpty() ? null : Collections.max(series.images.entrySet(), (a, b) -> a.getKey().getWidth() - b.getKey().getWidth()).getValue())
                    .into(new com.bumptech.glide.request.target.CustomTarget<Drawable>(width, height) {
                        @Override
                        public void onLoadCleared(Drawable errorDrawable) {
                            // Shows whatever drawable Glide hands over when the target is cleared.
                            row.setImageDrawable(errorDrawable);
                        }

                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            row.setImageDrawable(placeholder);
                        }

                        @Override
                        public void onLoadFailed(Drawable icon) {
                            row.setImageDrawable(icon);
                            startPostponedEnterTransition();
                        }

                        @Override
                        public void onResourceReady(Drawable drawable, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                            row.setImageDrawable(drawable);
                            startPostponedEnterTransition();
                        }
                    });
        } catch (IllegalArgumentException e) {
            CrashReporter.INSTANCE.logMessage("Loading thumbnail in init failed", e);
            startPostponedEnterTransition();
        }

        // Action items are handled here; any other item, such as a season card, goes to
        // ItemClickListener's own handling.
        final ItemClickListener clickListener = new ItemClickListener(this) {

            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                if (item instanceof androidx.leanback.widget.Action) {
                    androidx.leanback.widget.Action sectionRow = (androidx.leanback.widget.Action) item;
                    // Ids 1 to 3 move the selection to the index updateRows last stored, which is
                    // the loading row while episodes are still loading.
                    if (sectionRow.getId() == 1) {
                        setSelectedPosition(streamPosition);
                    } else if (sectionRow.getId() == 2) {
                        setSelectedPosition(episodePosition);
                    } else if (sectionRow.getId() == 3) {
                        setSelectedPosition(videoPosition);
                    } else if (sectionRow == favoriteRow) {
                        // Toggles against the last emitted state; the new label arrives when
                        // observeFavorites emits again and updateFavoriteState runs.
                        if (favoriteRow.loggedIn) {
                            if (favoriteRow.favorite) {
                                favoritesManager.removeFavorite(series.id);
                                Toast.makeText(getActivity(), R.string.series_favorite_toast_series_removed_as_favorite, Toast.LENGTH_SHORT).show();
                            } else {
                                favoritesManager.addFavorite(series.id);
                                Toast.makeText(getActivity(), R.string.series_favorite_toast_series_added_as_favorite, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Without login the favorite cannot change; the positive button opens
                            // TvAuthActivity, and the negative button has no listener and only
                            // dismisses.
                            new AlertDialog.Builder(new androidx.appcompat.view.ContextThemeWrapper(getActivity(), R.style.RuutuStyle_TitledAlertDialog))
                                    .setMessage(R.string.series_favorite_toast_feature_requires_login)
                                    .setNegativeButton(R.string.close_dialog, null)
                                    .setPositiveButton(R.string.log_in, (dialog, which) -> {
                                        TvAuthActivity.Companion.start(getActivity());
                                    }).show();
                        }
                    }
                } else {
                    super.onItemClicked(itemViewHolder, item, rowViewHolder, row);
                }
            }
        };

        // Passing the listener through addSubscription means it is itself a Subscription, so
        // onDestroy unsubscribes it too.
        setOnItemViewClickedListener(addSubscription(clickListener));

        // With an empty adapter this is 1, the overview row; each updateRows call replaces
        // everything from this index to the end.
        int rowsBefore = rowsAdapter.size() ;

        // startWith makes the first emission the single loading row. Each later list of component
        // rows replaces it through updateRows.
        addSubscription(loadSeriesComponents(series, getActivity())
                .<List<? extends Row>>map((List<VideoItem> episodes) -> createRows(series, episodes))
                .startWith(Collections.singletonList(LoadingRow.INSTANCE))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((List<? extends Row> rows) ->
                        updateRows(rowsBefore, rows),
                        (Throwable error) -> {
                            // On failure the loading row is removed and nothing replaces it, so
                            // only the overview row remains.
                            AppLogger.error(TAG, "error loading series components", error);
                            updateRows(rowsBefore, Collections.emptyList());
                        }));

        // combineLatest emits only after both sources have emitted once, then on every change of
        // either, as Pair(favorite, loggedIn); the v2 sources are bridged to v1 with ERROR, which
        // signals an error instead of buffering if downstream lags.
        addSubscription(
                Observable.combineLatest(
                        RxJavaInterop.toV1Observable(
                                favoritesManager.observeFavorites().map(favorites -> isFavoriteSeries(series, favorites)),
                                BackpressureStrategy.ERROR
                        ),
                        RxJavaInterop.toV1Observable(
                                RuutuApplication.Companion.getEnv().pridarelEnv.getAccount().observeLoggedIn(),
                                BackpressureStrategy.ERROR
                        ),
                        Pair::create
                ).subscribe(
                        booleans -> updateFavoriteState(favoriteRow, adapter, booleans)
                )
        );

    }

    /**
     * True when the emitted list holds an element equal to series.id.
     */
    private static Boolean isFavoriteSeries(Series series, List<?> favorites) {
        return favorites.contains(series.id);
    }

    /**
     * Receives the combined pair from the subscription in buildRows and rewrites the favorite
     * action's flags and label.
     */
    private void updateFavoriteState(FavoriteRow favoriteRow, androidx.leanback.widget.ArrayObjectAdapter adapter, Pair<Boolean, Boolean> booleans) {
        favoriteRow.favorite = booleans.first;
        favoriteRow.loggedIn = booleans.second;
        // The remove label shows only when both flags hold; e.g. favorite true but logged out
        // shows the add label.
        final boolean isSeriesFavoreite = favoriteRow.favorite && favoriteRow.loggedIn;
        final int resource = isSeriesFavoreite ? R.string.series_favorite_remove : R.string.series_favorite_add;
        favoriteRow.setLabel1(
                getActivity().getString(
                        resource
                )
        );
        // Removing then adding moves the action to the end of the actions list and makes the new
        // label show; on the first call the remove finds nothing and only the add has effect.
        try {
            adapter.remove(favoriteRow);
            adapter.add(favoriteRow);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private List<? extends Row> createRows(Series series, List<VideoItem> episodes) {
        return createSeasonRows(episodes);
    }

    // One row per season, in season order, e.g. "Kausi 1" with its episodes.
    private List createSeasonRows(List<VideoItem> episodes) {
        // TreeMap keeps season numbers in ascending order, so rows come out sorted whatever the
        // episode order; e.g. S2E1, S1E1, S2E2 gives season 1 with [S1E1], then season 2 with
        // [S2E1, S2E2].
        final java.util.TreeMap<Integer, androidx.leanback.widget.ArrayObjectAdapter> seasons = new java.util.TreeMap<>();
        for (VideoItem episode : episodes) {
            if (!seasons.containsKey(episode.getSeasonNumber())) {
                // Each season gets its own adapter and CardPresenter, and episodes keep their
                // listing order within it.
                seasons.put(episode.getSeasonNumber(), new androidx.leanback.widget.ArrayObjectAdapter(new fi.pridarel.ruutu2.tvviews.browsing.CardPresenter()));
            }
            seasons.get(episode.getSeasonNumber()).add(episode);
        }
        final List rows = new ArrayList<>();
        // Header text is the literal prefix followed by the season number.
        for (Integer season : seasons.keySet()) {
            rows.add(new androidx.leanback.widget.ListRow(
                    new HeaderItem("Kausi " + season),
                    seasons.get(season)
            ));
        }

        return rows;
    }

    /**
     * The clicked view is not used; any search click opens the search activity.
     */
    private void openSearch(View v) {
        startActivity(new Intent(getActivity(), TvSearchActivity.class));
    }

    /**
     * Used as a filter in onCreate, so an empty series listing emits nothing and neither
     * showSeries nor showLoadError runs.
     */
    private static Boolean isNotEmpty(List<Series> a) {
        return !a.isEmpty();
    }

    private static Series firstSeries(List<Series> a) {
        return a.get(0);
    }

    /**
     * Called on the main thread because of observeOn in onCreate; builds the full screen from the
     * fetched series.
     */
    private void showSeries(Series series) {
        buildRows(series, true);
    }

    /**
     * Only logs and releases the postponed transition; no rows are added, so the screen stays
     * empty.
     */
    private void showLoadError(Throwable error) {
        AppLogger.error(TAG, "error Loading series by id", error);
        startPostponedEnterTransition();
    }

    /**
     * Any ListRow counts, which here means the season rows from createSeasonRows.
     */
    private static Boolean isEpisodeThumbnailRow(Row row) {
        return row instanceof androidx.leanback.widget.ListRow;
    }

    /**
     * E.g. with rowsBefore 1: the first call sees size 1, removes nothing and inserts the loading
     * row; the next sees size 2, removes that one row and inserts the season rows.
     */
    private void updateRows(int rowsBefore, List r) {
        int i = rowsAdapter.size() - rowsBefore;
        if (i > 0) {
            rowsAdapter.removeItems(rowsBefore, i);
        }

        rowsAdapter.addAll(rowsBefore, r);

        int spinnerPos  = r.indexOf(LoadingRow.INSTANCE);
        // Index of the first ListRow in r, or -1 when there is none, as for the loading emission.
        int episodeThumbnailsPos = java.util.stream.IntStream.range(0, r.size()).filter(index -> isEpisodeThumbnailRow((Row) r.get(index))).findFirst().orElse(-1);
        // Live and clip rows are not built yet, so their jump targets are the loading row's index, so
        // a press made while loading lands on the spinner.
        streamPosition =  rowsBefore + spinnerPos;
        // E.g. r of [season 1, season 2] gives episodeThumbnailsPos 0, so episodePosition is 1
        // when rowsBefore is 1.
        episodePosition =  rowsBefore + (episodeThumbnailsPos > -1 ? episodeThumbnailsPos : spinnerPos);
        videoPosition =  rowsBefore + spinnerPos;
        // Debug output lists the new rows and the stored jump indices.
        AppLogger.debug(TAG, "set component rows " + r + " episodePosition " + episodePosition + " clipPosition " + videoPosition);

    }

    /**
     * Adds a RxJava {@link Subscription} to {@link #subscriptions} so that it will be unsubscribed
     * on {@link #onDestroy()}.
     *
     * @param subscription RxJava Subscription
     * @param <T>          Subscription returning type
     * @return subscription
     */
    @Deprecated
    private <T extends Subscription> T addSubscription(T subscription) {
        subscriptions.add(subscription);
        return subscription;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: presenters and rowsAdapter are set up before the series is loaded,
        // because buildRows adds to rowsAdapter.
        super.onCreate(savedInstanceState);

        // Colors the search orb with the primary color from the theme attribute.
        setSearchAffordanceColor(DimensionUtils.getThemeColor(requireContext(), R.attr.ruutu_primary_color));
        setTitle("Ruutu");
        setBadgeDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_ruutu_logo));

        setOnSearchClickedListener(this::openSearch);

        // Uses the series title as the overview title; the row item must be a Series, as buildRows
        // makes it.
        final DetailsDescriptionPresenter fd = new DetailsDescriptionPresenter() {
            @Override
            protected String formatTitle(androidx.leanback.widget.DetailsOverviewRow detailsOverview) {
                return ((Series) detailsOverview.getItem()).title;
            }
        };

        // Restyles leanback's own overview views after inflation: theme background colors, and
        // fixed title and description sizes of 24sp and 16sp.
        final FullWidthDetailsOverviewRowPresenter rowPresenter = new FullWidthDetailsOverviewRowPresenter(fd, new androidx.leanback.widget.DetailsOverviewLogoPresenter()) {
            @Override
            protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
                RowPresenter.ViewHolder rowViewHolder = super.createRowViewHolder(parent);

                View actionBackground = rowViewHolder.view.findViewById(R.id.details_overview_actions_background);
                actionBackground.setBackgroundColor(DimensionUtils.getThemeColor(requireContext(), R.attr.ruutu_background_secondary_color));

                View detailsFrame = rowViewHolder.view.findViewById(R.id.details_frame);
                detailsFrame.setBackgroundColor(DimensionUtils.getThemeColor(requireContext(), R.attr.ruutu_background_color));

                FrameLayout.LayoutParams detailsLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // setMargins takes pixels, so the bottom margin is 16 px, not 16 dp.
                detailsLayoutParams.setMargins(0, 0, 0, 16);
                detailsFrame.setLayoutParams(detailsLayoutParams);

                ((TextView) rowViewHolder.view.findViewById(io.noties.markwon.R.id.title)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                ((TextView) rowViewHolder.view.findViewById(R.id.description)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                return rowViewHolder;
            }
        };
        FullWidthDetailsOverviewSharedElementHelper a = new FullWidthDetailsOverviewSharedElementHelper();
        // The name must match the transition name the launching activity gave its shared view for
        // the shared element animation to connect.
        a.setSharedElementEnterTransition(getActivity(), "t_for_transition");
        rowPresenter.setListener(a);
        // Keeps the overview row out of the fragment's entrance transition.
        rowPresenter.setParticipatingEntranceTransition(false);

        // Prepares the leanback entrance transition before any row data exists.
        prepareEntranceTransition();

        // Maps each row class to its presenter: the overview row, the season ListRows and the
        // loading row.
        final androidx.leanback.widget.ClassPresenterSelector rowsPresenterSelector = new androidx.leanback.widget.ClassPresenterSelector();
        rowsPresenterSelector.addClassPresenter(androidx.leanback.widget.DetailsOverviewRow.class, rowPresenter);
        rowsPresenterSelector.addClassPresenter(androidx.leanback.widget.ListRow.class, new ListRowPresenter());
        rowsPresenterSelector.addClassPresenter(LoadingRow.class, new LoadingRowPresenter());

        rowsAdapter = new androidx.leanback.widget.ArrayObjectAdapter(rowsPresenterSelector);

        // The full series may come as a serializable extra; otherwise it is fetched by id, with -1
        // as the id when that extra is also absent.
        final Series series = (Series) getActivity().getIntent().getSerializableExtra("fi.pridarel.ruutu.series_item_extra");

        if (series == null) {
            int series_id = getActivity().getIntent().getIntExtra("fi.pridarel.ruutu.series_item_id", -1);
            String series_url = RuutuApplication.Companion.getEnv().pridarelEnv.getBackendProfile().getDynamicGatlingApiUrl() + "series/2/?id=" + series_id;
            // The listing is parsed as a list, reduced to its first series on the main thread and
            // passed to showSeries; load errors go to showLoadError.
            addSubscription(RuutuApplication.Companion.getEnv().dynamicGatlingApiRepository.listingAsV1Observable(series_url, Series::parseSeriesJson)
                    .filter(TvSeriesDetailsFragment::isNotEmpty)
                    .map(TvSeriesDetailsFragment::firstSeries)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::showSeries, this::showLoadError));
        } else {
            // Series already at hand, so the rows are built at once without a series request.
            buildRows(series, false);
        }
    }

    @Override
    public void onDestroy() {

        // Unsubscribes every collected subscription, the click listener included, before the
        // superclass tears down the fragment.
        for (Subscription subscription : subscriptions) subscription.unsubscribe();
        super.onDestroy();
    }


}
