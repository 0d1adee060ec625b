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
import androidx.leanback.app.g_2;
import androidx.leanback.widget.b0_2;
import androidx.leanback.widget.g1_2;
import androidx.leanback.widget.g2_2;
import androidx.leanback.widget.m1_2;
import androidx.leanback.widget.p1_2;
import androidx.leanback.widget.w_2;
import androidx.leanback.widget.x_2;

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

public class TvSeriesDetailsFragment extends g_2 {


    private static final String TAG = TvSeriesDetailsFragment.class.getSimpleName();

    private androidx.leanback.widget.d_2 rowsAdapter;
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

    private static class FavoriteRow extends androidx.leanback.widget.b_2 {
        private boolean favorite = false;
        private boolean loggedIn = false;

        public FavoriteRow(long id) {
            super(id);
        }
    }

    private void buildRows(final Series series, boolean buildEpisodes) {


        final androidx.leanback.widget.n_2 row = new androidx.leanback.widget.n_2(series);
        final androidx.leanback.widget.d_2 adapter = new androidx.leanback.widget.d_2();
        // Section buttons are added only for the content the series has. Their ids 1 to 3 are what
        // the click listener dispatches on.
        if (series.hasLive()) {
            adapter.q(new androidx.leanback.widget.b_2(1, "Livet"));
        }
        if (series.hasEpisodes()) {
            adapter.q(new androidx.leanback.widget.b_2(2, "Jaksot"));
        }
        if (series.hasClips()) {
            adapter.q(new androidx.leanback.widget.b_2(3, "Klipit"));
        }
        final FavoriteRow favoriteRow = new FavoriteRow(4);

        row.k(adapter);
        rowsAdapter.q(row);
        g0(rowsAdapter);

        final Resources resources = getLifecycleActivity().getResources();
        final int width = resources.getDimensionPixelSize(R.dimen.tv_card_image_width);
        final int height = resources.getDimensionPixelSize(R.dimen.tv_card_image_height);

        // X() runs after a successful or fallback image load and also when the request throws. The
        // failure path then reaches the same step as a finished load. The placeholder and error
        // drawables do not call it.
        try {
            Glide.with(this)
                    .j()
                    .y0(new ImageModel(series.images))
                    .a(ImageOptions.create(buildEpisodes))
                    .s0(new l3.g_2<Drawable>(width, height) {
                        @Override
                        public void d(Drawable errorDrawable) {
                            row.l(errorDrawable);
                        }

                        @Override
                        public void f(Drawable placeholder) {
                            row.l(placeholder);
                        }

                        @Override
                        public void h(Drawable icon) {
                            row.l(icon);
                            X();
                        }

                        @Override
                        public void e(Drawable drawable, m3.c_2<? super Drawable> transition) {
                            row.l(drawable);
                            X();
                        }
                    });
        } catch (IllegalArgumentException e) {
            CrashReporter.INSTANCE.logMessage("Loading thumbnail in init failed", e);
            X();
        }

        final ItemClickListener clickListener = new ItemClickListener(this) {

            @Override
            public void a(g1_2.a_2 itemViewHolder, Object item, p1_2.b_2 rowViewHolder, m1_2 row) {
                if (item instanceof androidx.leanback.widget.b_2) {
                    androidx.leanback.widget.b_2 sectionRow = (androidx.leanback.widget.b_2) item;
                    if (sectionRow.c() == 1) {
                        i0(streamPosition);
                    } else if (sectionRow.c() == 2) {
                        i0(episodePosition);
                    } else if (sectionRow.c() == 3) {
                        i0(videoPosition);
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
                            new AlertDialog.Builder(new h.d_2(getLifecycleActivity(), R.style.RuutuStyle_TitledAlertDialog))
                                    .setMessage(R.string.series_favorite_toast_feature_requires_login)
                                    .setNegativeButton(R.string.close_dialog, null)
                                    .setPositiveButton(R.string.log_in, (dialog, which) -> {
                                        TvAuthActivity.Companion.start(getLifecycleActivity());
                                    }).show();
                        }
                    }
                } else {
                    super.a(itemViewHolder, item, rowViewHolder, row);
                }
            }
        };

        // The click listener is stored as a subscription, so it is released together with the
        // streams in onDestroy.
        h0(addSubscription(clickListener));

        final fi.pridarel.ruutu2.tvviews.legacy.fragment.RowClickHandler rowClickHandlers = new fi.pridarel.ruutu2.tvviews.legacy.fragment.RowClickHandler(this);
        rowClickHandlers.openDetails = false;
        rowFactory = new RowFactory(rowClickHandlers, this, 10);
        // Counted after the overview row is added, so component rows are always inserted below it.
        int rowsBefore = rowsAdapter.n() ;

        // startWith makes the first emission the single loading row. Each later list of component
        // rows replaces it through updateRows, and switchMap drops row building for an older
        // component list once a newer one arrives.
        addSubscription(loadSeriesComponents(series, getLifecycleActivity())
                .switchMap((List<Component> components) -> createRows(series, components))
                .startWith(Collections.singletonList(LoadingRow.INSTANCE))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((List<? extends m1_2> rows) ->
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

    private void updateFavoriteState(FavoriteRow favoriteRow, androidx.leanback.widget.d_2 adapter, Pair<Boolean, Boolean> booleans) {
        favoriteRow.favorite = booleans.first;
        favoriteRow.loggedIn = booleans.second;
        // The label offers removal only when the series is a favorite and the user is logged in. A
        // logged-out user always sees the add label.
        final boolean isSeriesFavoreite = favoriteRow.favorite && favoriteRow.loggedIn;
        final int resource = isSeriesFavoreite ? R.string.series_favorite_remove : R.string.series_favorite_add;
        favoriteRow.i(
                getLifecycleActivity().getString(
                        resource
                )
        );
        // Removing and then re-adding keeps the favorite row in the adapter only once and
        // refreshes its label. It ends up as the last action. Errors here are only printed, so a
        // failed refresh leaves the previous label.
        try {
            adapter.v(favoriteRow);
            adapter.q(favoriteRow);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private Observable<List<? extends m1_2>> createRows(Series series, List<Component> components) {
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
                    new b0_2("Kausi " + season.getNumber()),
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
        X();
    }

    private Observable<List<? extends m1_2>> createRowObservables(Series series, List<Component> components) {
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
                        observableRows.add(Observable.just(Collections.singletonList(new ComponentListRow(new b0_2(sourceComponent.label.toString()), episodesSource, sourceComponent))));
                    }
                }
                if (sourceComponent.formatter.equals(ComponentFormatter.EpisodeThumbnailsBySeason)) {
                    observableRows.add(createEpisodeRows(sourceComponent, baseParameters));
                }
                if (sourceComponent.formatter.equals(ComponentFormatter.VideoCards)) {
                    ComponentRowAdapter clipsSource = rowFactory.createAdapter(sourceComponent, Observable.just(new HashMap()), Observable.just(baseParameters));
                    if (clipsSource != null) {
                        observableRows.add(Observable.just(Collections.singletonList(new ComponentListRow(new b0_2(sourceComponent.label.toString()), clipsSource, sourceComponent))));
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
    private static Boolean isStreamCardsRow(m1_2 row) {
        if (row instanceof ComponentListRow) {
            ComponentListRow comp = (ComponentListRow) row;
            return comp.component.formatter == ComponentFormatter.StreamCards;
        } else {
            return false;
        }
    }

    private static Boolean isEpisodeThumbnailRow(m1_2 row) {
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
    private static Boolean isVideoCardsRow(m1_2 row) {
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
        int i = rowsAdapter.n() - rowsBefore;
        if (i > 0) {
            rowsAdapter.w(rowsBefore, i);
        }

        rowsAdapter.r(rowsBefore, r);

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

        G(DimensionUtils.getThemeColor(requireContext(), R.attr.ruutu_primary_color));
        I("Ruutu");
        E(ContextCompat.getDrawable(requireContext(), R.drawable.ic_ruutu_logo));

        F(this::openSearch);

        final DetailsDescriptionPresenter fd = new DetailsDescriptionPresenter() {
            @Override
            protected String formatTitle(androidx.leanback.widget.n_2 detailsOverview) {
                return DetailsTitleFormatter.format(((Series) detailsOverview.g()));
            }
        };

        final w_2 rowPresenter = new w_2(new DetailsContentPresenter(), fd) {
            @Override
            protected p1_2.b_2 k(ViewGroup parent) {
                p1_2.b_2 rowViewHolder = super.k(parent);

                View actionBackground = rowViewHolder.a.findViewById(R.id.details_overview_actions_background);
                actionBackground.setBackgroundColor(DimensionUtils.getThemeColor(requireContext(), R.attr.ruutu_background_secondary_color));

                View detailsFrame = rowViewHolder.a.findViewById(R.id.details_frame);
                detailsFrame.setBackgroundColor(DimensionUtils.getThemeColor(requireContext(), R.attr.ruutu_background_color));

                FrameLayout.LayoutParams detailsLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                detailsLayoutParams.setMargins(0, 0, 0, 16);
                detailsFrame.setLayoutParams(detailsLayoutParams);

                ((TextView) rowViewHolder.a.findViewById(io.noties.markwon.R.id.title)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                ((TextView) rowViewHolder.a.findViewById(R.id.description)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                return rowViewHolder;
            }
        };
        x_2 a = new x_2();
        a.c(getLifecycleActivity(), "t_for_transition");
        rowPresenter.Q(a);
        rowPresenter.R(false);

        V();

        final androidx.leanback.widget.j_2 rowsPresenterSelector = new androidx.leanback.widget.j_2();
        rowsPresenterSelector.c(androidx.leanback.widget.n_2.class, rowPresenter);
        rowsPresenterSelector.c(ComponentListRow.class, new g2_2());
        rowsPresenterSelector.c(LoadingRow.class, new LoadingRowPresenter());

        rowsAdapter = new androidx.leanback.widget.d_2(rowsPresenterSelector);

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
