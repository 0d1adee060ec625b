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

import components.Component;
import components.SourceComponent;

import fi.pridarel.ruutu2.RuutuApplication;
import fi.pridarel.ruutu2.tvviews.auth.TvAuthActivity;
import fi.pridarel.ruutu2.tvviews.legacy.activity.TvSearchActivity;
import fi.pridarel.ruutu2.views.series.SeriesUtils;

import formatters.ComponentFormatter;

import hu.akarnokd.rxjava.interop.RxJavaInterop;

import imageoptions.ImageOptions;

import images.ImageModel;

import io.reactivex.BackpressureStrategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import logging.AppLogger;
import app.logging.CrashReporter;

import model.Season;
import model.Series;

import rowutils.RowResolver;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import rxutils.SubscriptionUtils;

import ui.DetailsTitleFormatter;
import ui.DimensionUtils;

import utils.ListUtils;

public class TvSeriesDetailsFragment extends DetailsSupportFragment {


    private static final String TAG = TvSeriesDetailsFragment.class.getSimpleName();

    private androidx.leanback.widget.ArrayObjectAdapter rowsAdapter;
    private RowFactory rowFactory;
    private final HashSet<Subscription> subscriptions = new HashSet<>();
    private int streamPosition = 0;
    private int episodePosition = 0;
    private int videoPosition = 0;

    private static Observable<List<Component>> loadSeriesComponents(Series series, Context context) {

        int card = resolveCardId(series);

        String profileId = RuutuApplication.getInstance().sessionManager.getSession().getProfileId();
        return RuutuApplication.getInstance().getComponentRepository().loadComponents(
                RxJavaInterop.toV1Observable(RuutuApplication.getInstance().getPageApi().getPage(profileId, card), BackpressureStrategy.LATEST),
                context
        );
    }

    // Selects the component page to load depending on the kind of series
    private static int resolveCardId(Series series) {
        // Radio is checked before podcast, so a series that matches both loads the radio page.
        if (series.isRadio()) {
            return 166;
        }
        if (SeriesUtils.isPodcast(series)) {
            return 171;
        }
        return 160;
    }

    private static class FavoriteRow extends androidx.leanback.widget.Action {
        private boolean favorite = false;
        private boolean loggedIn = false;

        public FavoriteRow(long id) {
            super(id);
        }
    }

    private void buildRows(final Series series, boolean buildEpisodes) {


        final androidx.leanback.widget.DetailsOverviewRow row = new androidx.leanback.widget.DetailsOverviewRow(series);
        final androidx.leanback.widget.ArrayObjectAdapter adapter = new androidx.leanback.widget.ArrayObjectAdapter();
        // Section buttons are added only for the content the series has. Their ids 1 to 3 are what
        // the click listener dispatches on.
        if (series.hasLive()) {
            adapter.add(new androidx.leanback.widget.Action(1, "Livet"));
        }
        if (series.hasEpisodes()) {
            adapter.add(new androidx.leanback.widget.Action(2, "Jaksot"));
        }
        if (series.hasClips()) {
            adapter.add(new androidx.leanback.widget.Action(3, "Klipit"));
        }
        final FavoriteRow favoriteRow = new FavoriteRow(4);

        row.setActionsAdapter(adapter);
        rowsAdapter.add(row);
        setAdapter(rowsAdapter);

        final Resources resources = getLifecycleActivity().getResources();
        final int width = resources.getDimensionPixelSize(R.dimen.tv_card_image_width);
        final int height = resources.getDimensionPixelSize(R.dimen.tv_card_image_height);

        // startPostponedEnterTransition() runs after a successful or failed image load and also
        // when the request throws. The failure path then reaches the same step as a finished load.
        // The placeholder callbacks do not call it.
        try {
            Glide.with(this)
                    .asDrawable()
                    .load(new ImageModel(series.images))
                    .apply(ImageOptions.create(buildEpisodes))
                    .into(new com.bumptech.glide.request.target.CustomTarget<Drawable>(width, height) {
                        @Override
                        public void onLoadCleared(Drawable errorDrawable) {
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

        final ItemClickListener clickListener = new ItemClickListener(this) {

            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                if (item instanceof androidx.leanback.widget.Action) {
                    androidx.leanback.widget.Action sectionRow = (androidx.leanback.widget.Action) item;
                    if (sectionRow.getId() == 1) {
                        setSelectedPosition(streamPosition);
                    } else if (sectionRow.getId() == 2) {
                        setSelectedPosition(episodePosition);
                    } else if (sectionRow.getId() == 3) {
                        setSelectedPosition(videoPosition);
                    } else if (sectionRow == favoriteRow) {
                        // A logged-out press never changes favorites. It only offers a dialog that
                        // starts the login screen.
                        if (favoriteRow.loggedIn) {
                            if (favoriteRow.favorite) {
                                RuutuApplication.getInstance().favoritesManager.removeFavorite(series.id);
                                Toast.makeText(getLifecycleActivity(), R.string.series_favorite_toast_series_removed_as_favorite, Toast.LENGTH_SHORT).show();
                            } else {
                                RuutuApplication.getInstance().favoritesManager.addFavorite(series.id);
                                Toast.makeText(getLifecycleActivity(), R.string.series_favorite_toast_series_added_as_favorite, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            new AlertDialog.Builder(new androidx.appcompat.view.ContextThemeWrapper(getLifecycleActivity(), R.style.RuutuStyle_TitledAlertDialog))
                                    .setMessage(R.string.series_favorite_toast_feature_requires_login)
                                    .setNegativeButton(R.string.close_dialog, null)
                                    .setPositiveButton(R.string.log_in, (dialog, which) -> {
                                        TvAuthActivity.Companion.start(getLifecycleActivity());
                                    }).show();
                        }
                    }
                } else {
                    super.onItemClicked(itemViewHolder, item, rowViewHolder, row);
                }
            }
        };

        // The click listener is stored as a subscription, so it is released together with the
        // streams in onDestroy.
        setOnItemViewClickedListener(addSubscription(clickListener));

        final fi.pridarel.ruutu2.tvviews.legacy.fragment.RowClickHandler rowClickHandlers = new fi.pridarel.ruutu2.tvviews.legacy.fragment.RowClickHandler(this);
        rowClickHandlers.openDetails = false;
        rowFactory = new RowFactory(rowClickHandlers, this, 10);
        // Counted after the overview row is added, so component rows are always inserted below it.
        int rowsBefore = rowsAdapter.size() ;

        // startWith makes the first emission the single loading row. Each later list of component
        // rows replaces it through updateRows, and switchMap drops row building for an older
        // component list once a newer one arrives.
        addSubscription(loadSeriesComponents(series, getLifecycleActivity())
                .switchMap((List<Component> components) -> createRows(series, components))
                .startWith(Collections.singletonList(LoadingRow.INSTANCE))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((List<? extends Row> rows) ->
                        updateRows(rowsBefore, rows)));

        // combineLatest emits only after both the favorites stream and the login stream have
        // produced a value. Until then the favorite row is never added to the actions.
        addSubscription(
                Observable.combineLatest(
                        RxJavaInterop.toV1Observable(
                                RuutuApplication.getInstance().favoritesManager.observeFavorites().map(favorites -> isFavoriteSeries(series, favorites)),
                                BackpressureStrategy.ERROR
                        ),
                        RxJavaInterop.toV1Observable(
                                RuutuApplication.getInstance().getServices().getAuthState().observeLoggedIn(),
                                BackpressureStrategy.ERROR
                        ),
                        Pair::create
                ).subscribe(
                        booleans -> updateFavoriteState(favoriteRow, adapter, booleans)
                )
        );

    }

    /**
     * Looks up the series id in the favorites list with contains, so it matches only when an
     * element equals the id.
     */
    private static Boolean isFavoriteSeries(Series series, List<?> favorites) throws Exception {
        return favorites.contains(series.id);
    }

    private void updateFavoriteState(FavoriteRow favoriteRow, androidx.leanback.widget.ArrayObjectAdapter adapter, Pair<Boolean, Boolean> booleans) {
        favoriteRow.favorite = booleans.first;
        favoriteRow.loggedIn = booleans.second;
        // The label offers removal only when the series is a favorite and the user is logged in. A
        // logged-out user always sees the add label.
        final boolean isSeriesFavoreite = favoriteRow.favorite && favoriteRow.loggedIn;
        final int resource = isSeriesFavoreite ? R.string.series_favorite_remove : R.string.series_favorite_add;
        favoriteRow.setLabel1(
                getLifecycleActivity().getString(
                        resource
                )
        );
        // Removing and then re-adding keeps the favorite row in the adapter only once and
        // refreshes its label. It ends up as the last action. Errors here are only printed, so a
        // failed refresh leaves the previous label.
        try {
            adapter.remove(favoriteRow);
            adapter.add(favoriteRow);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private Observable<List<? extends Row>> createRows(Series series, List<Component> components) {
        return createRowObservables(series, components);
    }

    private static Boolean isSeasonSwitch(Component.Switch s) {
        return s instanceof Component.SourceSwitch && s.name.equals("season_data");
    }

    private List createSeasonRows(HashMap<String, String> baseParameters, SourceComponent component, List seasons) {
        final List rows = new ArrayList<>();
        for (Season season : (List<Season>) seasons) {
            // Each season gets its own copy of the base parameters, so adding season_id never
            // changes the map shared with other rows. For example, series_id=12 and season 3 give
            // {series_id=12, season_id=3}.
            final HashMap parameters = new HashMap(baseParameters);
            parameters.put("season_id", season.getId() + "");

            final ComponentRowAdapter source = rowFactory.createAdapter(
                    component,
                    Observable.just(new HashMap()),
                    Observable.just(parameters)
            );

            rows.add(new ComponentListRow(
                    new HeaderItem("Kausi " + season.getNumber()),
                    source,
                    component
            ));
        }

        return rows;
    }

    private void openSearch(View v) {
        startActivity(new Intent(getLifecycleActivity(), TvSearchActivity.class));
    }

    private static Boolean isNotEmpty(List<Series> a) {
        return !a.isEmpty();
    }

    private static Series firstSeries(List<Series> a) {
        return a.get(0);
    }

    private void showSeries(Series series) {
        buildRows(series, true);
    }

    private void showLoadError(Throwable error) {
        AppLogger.error(TAG, "error Loading series by id", error);
        startPostponedEnterTransition();
    }

    private Observable<List<? extends Row>> createRowObservables(Series series, List<Component> components) {
        List observableRows = new ArrayList();
        AppLogger.debug(TAG, "createRows " + components);
        HashMap baseParameters = new HashMap();
        baseParameters.put("series_id", "" + series.id);
        for (Component component : components) {
            if (component instanceof SourceComponent) {
                SourceComponent sourceComponent = (SourceComponent) component;
                // The formatter checks are separate ifs, not else-ifs, so each matching check adds
                // its own rows.
                if (sourceComponent.formatter.equals(ComponentFormatter.StreamCards)) {
                    ComponentRowAdapter episodesSource = rowFactory.createAdapter(sourceComponent, Observable.just(new HashMap()), Observable.just(baseParameters));
                    // A null adapter means the component is skipped and adds no row.
                    if (episodesSource != null) {
                        observableRows.add(Observable.just(Collections.singletonList(new ComponentListRow(new HeaderItem(sourceComponent.label.toString()), episodesSource, sourceComponent))));
                    }
                }
                if (sourceComponent.formatter.equals(ComponentFormatter.EpisodeThumbnailsBySeason)) {
                    observableRows.add(createEpisodeRows(sourceComponent, baseParameters));
                }
                if (sourceComponent.formatter.equals(ComponentFormatter.VideoCards)) {
                    ComponentRowAdapter clipsSource = rowFactory.createAdapter(sourceComponent, Observable.just(new HashMap()), Observable.just(baseParameters));
                    if (clipsSource != null) {
                        observableRows.add(Observable.just(Collections.singletonList(new ComponentListRow(new HeaderItem(sourceComponent.label.toString()), clipsSource, sourceComponent))));
                    }
                }
            }
        }
        // combineLatest over an empty source list completes without emitting. The explicit empty
        // emission lets updateRows remove the loading row when no component matches.
        if (observableRows.isEmpty()) {
            return Observable.just(Collections.emptyList());
        } else {
            // mergeLists flattens the latest row lists in component order. Nothing is emitted
            // until every source, including each episode season load, has emitted at least once.
            return Observable.combineLatest(observableRows, TvSeriesDetailsFragment::mergeLists)
                    .switchMap(RowResolver::resolveRows);
        }
    }

    private static List mergeLists(Object[] results) {
        List all = new ArrayList();
        for (Object result : results) {
            all.addAll((List) result);
        }
        return all;
    }

    private Observable<List<ComponentListRow>> createEpisodeRows(SourceComponent component, HashMap<String, String> baseParameters) {
        Component.SourceSwitch season = (Component.SourceSwitch) ListUtils
                .findFirst(component.switches,
                        s -> isSeasonSwitch(s));

        // Without a season switch the component adds no episode rows, but it still emits an empty
        // list so combineLatest can proceed.
        if (season != null) {
            HashMap<String, String> parameters = new HashMap<>();
            // Only the first 200 seasons are requested, in a single page starting at offset 0.
            parameters.put("limit", "200");
            parameters.put("offset", "0");

            return rowFactory.loadItems(season.source.resolve(parameters, baseParameters))
                    .map(seasons -> createSeasonRows(baseParameters, component, seasons));

        } else {
            return Observable.just(Collections.emptyList());
        }
    }

    /**
     * Row type checks compare the component formatter by reference. Any row that is not a
     * ComponentListRow never matches.
     */
    private static Boolean isStreamCardsRow(Row row) {
        if (row instanceof ComponentListRow) {
            ComponentListRow comp = (ComponentListRow) row;
            return comp.component.formatter == ComponentFormatter.StreamCards;
        } else {
            return false;
        }
    }

    private static Boolean isEpisodeThumbnailRow(Row row) {
        if (row instanceof ComponentListRow) {
            ComponentListRow comp = (ComponentListRow) row;
            return comp.component.formatter == ComponentFormatter.EpisodeThumbnailsBySeason;
        } else {
            return false;
        }
    }

    /**
     * Both video cards and video thumbnails count as the clips target.
     */
    private static Boolean isVideoCardsRow(Row row) {
        if (row instanceof ComponentListRow) {
            ComponentListRow comp = (ComponentListRow) row;
            return comp.component.formatter == ComponentFormatter.VideoCards || comp.component.formatter == ComponentFormatter.VideoThumbnails;
        } else {
            return false;
        }
    }

    /**
     * Replaces everything after the first rowsBefore rows with r, so each new emission swaps out
     * the previous component rows (initially the loading row) while the overview row stays. It
     * also records the positions the section buttons jump to.
     */
    private void updateRows(int rowsBefore, List r) {
        int i = rowsAdapter.size() - rowsBefore;
        if (i > 0) {
            rowsAdapter.removeItems(rowsBefore, i);
        }

        rowsAdapter.addAll(rowsBefore, r);

        int spinnerPos  = ListUtils.indexOf(r, LoadingRow.INSTANCE, 0);
        int streamRowsPos = ListUtils.indexOfFirst(r, TvSeriesDetailsFragment::isStreamCardsRow);
        int episodeThumbnailsPos = ListUtils.indexOfFirst(r, TvSeriesDetailsFragment::isEpisodeThumbnailRow);
        // When r has no stream row yet, the jump target falls back to the loading row's index, so
        // a press made while loading lands on the spinner.
        streamPosition =  rowsBefore + (streamRowsPos > -1 ? streamRowsPos : spinnerPos);
        episodePosition =  rowsBefore + (episodeThumbnailsPos > -1 ? episodeThumbnailsPos : spinnerPos);
        int videoRowsPos = ListUtils.indexOfFirst(r, TvSeriesDetailsFragment::isVideoCardsRow);
        videoPosition =  rowsBefore + (videoRowsPos > -1 ? videoRowsPos : spinnerPos);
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
        SubscriptionUtils.add(subscriptions, subscription);
        return subscription;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSearchAffordanceColor(DimensionUtils.getThemeColor(requireContext(), R.attr.ruutu_primary_color));
        setTitle("Ruutu");
        setBadgeDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_ruutu_logo));

        setOnSearchClickedListener(this::openSearch);

        final DetailsDescriptionPresenter fd = new DetailsDescriptionPresenter() {
            @Override
            protected String formatTitle(androidx.leanback.widget.DetailsOverviewRow detailsOverview) {
                return DetailsTitleFormatter.format(((Series) detailsOverview.getItem()));
            }
        };

        final FullWidthDetailsOverviewRowPresenter rowPresenter = new FullWidthDetailsOverviewRowPresenter(new DetailsContentPresenter(), fd) {
            @Override
            protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
                RowPresenter.ViewHolder rowViewHolder = super.createRowViewHolder(parent);

                View actionBackground = rowViewHolder.view.findViewById(R.id.details_overview_actions_background);
                actionBackground.setBackgroundColor(DimensionUtils.getThemeColor(requireContext(), R.attr.ruutu_background_secondary_color));

                View detailsFrame = rowViewHolder.view.findViewById(R.id.details_frame);
                detailsFrame.setBackgroundColor(DimensionUtils.getThemeColor(requireContext(), R.attr.ruutu_background_color));

                FrameLayout.LayoutParams detailsLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                detailsLayoutParams.setMargins(0, 0, 0, 16);
                detailsFrame.setLayoutParams(detailsLayoutParams);

                ((TextView) rowViewHolder.view.findViewById(io.noties.markwon.R.id.title)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                ((TextView) rowViewHolder.view.findViewById(R.id.description)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                return rowViewHolder;
            }
        };
        FullWidthDetailsOverviewSharedElementHelper a = new FullWidthDetailsOverviewSharedElementHelper();
        a.setSharedElementEnterTransition(getLifecycleActivity(), "t_for_transition");
        rowPresenter.setListener(a);
        rowPresenter.setParticipatingEntranceTransition(false);

        prepareEntranceTransition();

        final androidx.leanback.widget.ClassPresenterSelector rowsPresenterSelector = new androidx.leanback.widget.ClassPresenterSelector();
        rowsPresenterSelector.addClassPresenter(androidx.leanback.widget.DetailsOverviewRow.class, rowPresenter);
        rowsPresenterSelector.addClassPresenter(ComponentListRow.class, new ListRowPresenter());
        rowsPresenterSelector.addClassPresenter(LoadingRow.class, new LoadingRowPresenter());

        rowsAdapter = new androidx.leanback.widget.ArrayObjectAdapter(rowsPresenterSelector);

        // A full Series extra is used directly. Otherwise the series is fetched by id, and a
        // missing id is requested as -1.
        final Series series = (Series) getLifecycleActivity().getIntent().getSerializableExtra("fi.pridarel.ruutu.series_item_extra");

        if (series == null) {
            int series_id = getLifecycleActivity().getIntent().getIntExtra("fi.pridarel.ruutu.series_item_id", -1);
            String series_url = RuutuApplication.getInstance().getServices().getConfig().getApiBaseUrl() + "series/2/?id=" + series_id;
            // An empty result is filtered out, so no series leads to no rows and no error
            // callback. Only a failed request reaches showLoadError.
            addSubscription(RuutuApplication.getInstance().getApiClient().getList(series_url, Series::parseList)
                    .filter(TvSeriesDetailsFragment::isNotEmpty)
                    .map(TvSeriesDetailsFragment::firstSeries)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::showSeries, this::showLoadError));
        } else {
            // Passes false for the image options, unlike the fetched path in showSeries, which
            // passes true.
            buildRows(series, false);
        }
    }

    @Override
    public void onDestroy() {

        // All subscriptions are released before the superclass tears down the fragment, so no
        // stream callbacks reach rows or the activity afterwards.
        SubscriptionUtils.unsubscribeAll(subscriptions);
        super.onDestroy();
    }


}
