/*
 * Shows a details screen for one series: a top row with the series image and action buttons,
 * followed by rows built from server-defined components. The series comes from a serialized intent
 * extra or is fetched by id, and both paths end in bindSeries. bindSeries sets up the action
 * buttons and click handling, then loads the component list, which createRows turns into stream,
 * per-season episode and video rows that replace a loading row. The action buttons jump to the
 * stored positions of those rows, and the favorite button's label follows the combined favorite
 * and login state. Every Rx subscription is kept in one set and cancelled in onDestroy.
 */
package fi.pridarel.ruutu.fragment.tv;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v17.leanback.widget.aa;
import android.support.v17.leanback.widget.b_2;
import android.support.v17.leanback.widget.be;
import android.support.v17.leanback.widget.bk;
import android.support.v17.leanback.widget.bn;
import android.support.v17.leanback.widget.cf;
import android.support.v17.leanback.widget.d;
import android.support.v17.leanback.widget.j;
import android.support.v17.leanback.widget.n;
import android.support.v17.leanback.widget.w;
import android.support.v17.leanback.widget.x;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bumptech.glide.e_2;
import com.bumptech.glide.f.a.f;
import com.thirdpresence.ruutu.R;

import fi.pridarel.common.util.core.ReportedError;
import fi.pridarel.common.util.core.collections.CollectionUtils;
import fi.pridarel.common.util.core.logging.ErrorReporter;
import fi.pridarel.common.util.core.logging.Logger;
import fi.pridarel.common.util.rx.RetryWithDelay;
import fi.pridarel.common.util.rx.SubscriptionUtils;
import fi.pridarel.player2.glide.ImageModel;
import fi.pridarel.ruutu.activities.tv.TvSearchActivity;
import fi.pridarel.ruutu.favorites.FavoriteRepository;
import fi.pridarel.ruutu.image.ImageOptions;
import fi.pridarel.ruutu.model.Season;
import fi.pridarel.ruutu.model.Series;
import fi.pridarel.ruutu.model.component.AllItemsComponent;
import fi.pridarel.ruutu.model.component.Component;
import fi.pridarel.ruutu2.RuutuApplication;
import fi.pridarel.ruutu2.tvviews.auth.TvAuthActivity;

import io.reactivex.BackpressureStrategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class TvSeriesDetailsFragment extends android.support.v17.leanback.app.h {
    private static final String TAG = TvSeriesDetailsFragment.class.getSimpleName();
    /**
     * Holds every subscription passed through trackSubscription so onDestroy can cancel them all
     * at once.
     */
    private final HashSet<Subscription> subscriptions = new HashSet<>();
    /**
     * Holds the details row first, then the component rows that updateRows replaces from a fixed
     * index onward.
     */
    private d rowsAdapter;
    /**
     * Assigned in bindSeries; createRows, fetchEpisodes and buildSeasonRows all read it, so they
     * must run after that assignment.
     */
    private RowFactory rowFactory;

    /**
     * Indexes in rowsAdapter of the first live, episode and clip rows, recomputed by updateRows;
     * they stay 0 until its first call, so an early click passes index 0.
     */
    private int livePosition = 0;
    private int episodePosition = 0;
    private int clipPosition = 0;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        b(ContextCompat.getColor(getActivity(), R.color.primary));

        a("Ruutu");
        a(ContextCompat.getDrawable(getActivity(), R.drawable.ruutu_turquoise_large));

        a(v -> openSearch(v));

        // Both logo checks cast the row item to Series, which holds because bindSeries builds the
        // details row from the series.
        w layoutPresenter = new w(new SeriesDescriptionPresenter(), new LogoPresenter() {
            @Override
            protected boolean hasLogo(n representation) {
                return ((Series) representation.c()).hasLogo();
            }

            @Override
            protected boolean hasWideLogo(n representation) {
                return ((Series) representation.c()).hasWideLogo();
            }
        }) {
            @Override
            protected bn.b_2 a(ViewGroup parent) {
                // Only the background colours of two views in the inflated holder are changed;
                // everything else comes from the superclass.
                final bn.b_2 viewHolder = super.a(parent);
                viewHolder.y.findViewById(R.id.details_overview_actions_background)
                        .setBackgroundColor(ContextCompat.getColor(getActivity(),
                                R.color.background_dark_gray));
                viewHolder.y.findViewById(R.id.details_frame)
                        .setBackgroundColor(ContextCompat.getColor(getActivity(),
                                R.color.background_gray));
                return viewHolder;
            }
        };

        x transitionHelper = new x();
        transitionHelper.a(getActivity(), "t_for_transition");
        layoutPresenter.a(transitionHelper);
        layoutPresenter.a(false);

        c();
        // Every row added to rowsAdapter in this class is an n, ComponentRow or LoadingRow, and
        // each class gets its presenter here.
        j rowPresenterMap =  new j();
        rowPresenterMap.a(n.class, layoutPresenter);
        rowPresenterMap.a(ComponentRow.class, new cf());
        rowPresenterMap.a(LoadingRow.class, new LoadingPresenter());

        rowsAdapter = new d(rowPresenterMap);

        // A series passed in the intent is used directly; otherwise it is looked up by the id
        // extra, which defaults to -1 when absent.
        final Series series =
                (Series) getActivity().getIntent().getSerializableExtra("fi.pridarel.ruutu.series_item_extra");
        if (series == null) {
            final int id = getActivity().getIntent().getIntExtra("fi.pridarel.ruutu.series_item_id", -1);
            // For example, an id of 42 gives apiBaseUrl + "series/2/?id=42".
            final String seriesApiLink = RuutuApplication.component.appState().config().apiBaseUrl +
                    "series/2/?id=" + id;
            // An empty result is filtered out, so neither loadSeries nor onLoadError runs for it;
            // errors are retried through RetryWithDelay(3, 1000) before reaching onLoadError, and
            // binding happens on the main thread.
            trackSubscription(RuutuApplication.component.api().fetchList(seriesApiLink, Series::parse).filter(list -> isNotEmpty(list)).map(list -> firstSeries(list)).retryWhen(new RetryWithDelay(3, 1000)).observeOn(AndroidSchedulers.mainThread()).subscribe(series1 -> loadSeries(series1), e -> onLoadError(e)));
        } else {
            // A series from the intent is bound with dynamicBackground false, while a fetched one
            // goes through loadSeries with true.
            bindSeries(series, false);
        }
    }

    private void openSearch(View view) {
        startActivity(new Intent(getActivity(), TvSearchActivity.class));
    }

    private void loadSeries(final Series series) {
        bindSeries(series, true);
    }

    private static Series firstSeries(final List<Series> list) {
        return list.get(0);
    }

    private static Boolean isNotEmpty(final List<Series> list) {
        return !list.isEmpty();
    }

    private void onLoadError(final Throwable e) {
        Logger.error(TAG, "error Loading series by id", e);
        h();
    }

    /**
     * Builds the details row, adds it to rowsAdapter and starts three subscriptions: component
     * rows, favorite state and item clicks.
     */
    private void bindSeries(final Series series, final boolean dynamicBackground) {
        final n listRow = new n(series);
        final d actionsAdapter = new d();
        // Ids 1 to 3 are only added when the series has that kind of content; the click handler
        // maps each id to a stored row position.
        if (series.hasLive()) {
            actionsAdapter.a(new b_2(1, "Livet"));
        }
        if (series.hasEpisodes()) {
            actionsAdapter.a(new b_2(2, "Jaksot"));
        }
        if (series.hasClips()) {
            actionsAdapter.a(new b_2(3, "Klipit"));
        }
        // Id 4 keeps it apart from the three content actions, which the click handler checks by id
        // before it compares this object by identity.
        final FavoriteAction favoriteAction = new FavoriteAction(4);

        listRow.a(actionsAdapter);
        rowsAdapter.a(listRow);

        a(rowsAdapter);

        final Resources resources = getActivity().getResources();
        // The image request is sized to the TV card dimensions.
        final int width = resources.getDimensionPixelSize(R.dimen.tv_card_image_width);
        final int height = resources.getDimensionPixelSize(R.dimen.tv_card_image_height);

        try {
            // The loaded drawable and the error drawable are set on listRow and then h() is
            // called; the other two callbacks only set the given drawable.
            e_2.a(this).g().a(new ImageModel(series.imageUrl)).a(ImageOptions.create(dynamicBackground)).a(new f<Drawable>(width, height) {
                @Override
                public void a(final Drawable resource,
                              final com.bumptech.glide.f.b.b_2<? super Drawable> transition) {
                    listRow.a(resource);
                    TvSeriesDetailsFragment.this.h();
                }

                @Override
                public void a(final Drawable placeholder) {
                    listRow.a(placeholder);
                }

                @Override
                public void c(final Drawable errorDrawable) {
                    listRow.a(errorDrawable);
                    TvSeriesDetailsFragment.this.h();
                }

                @Override
                public void b(final Drawable placeholder) {
                    listRow.a(placeholder);
                }
            });
        } catch (IllegalArgumentException e) {
            // The failure is reported to ErrorReporter, and h() is still called, as on the success
            // and error callbacks.
            ErrorReporter.INSTANCE.errors().onNext(new ReportedError("Loading thumbnail in init failed", e));
            h();
        }

        // The listener goes through trackSubscription, so it is cancelled in onDestroy along with
        // the Rx streams.
        a((android.support.v17.leanback.widget.h) trackSubscription(new ItemClickListener(this) {
            @Override
            public void onItemClicked(final be.a_2 itemViewHolder,
                                      final Object item,
                                      final bn.b_2 rowViewHolder,
                                      final Object row) {
                onRowItemClicked(itemViewHolder, item, rowViewHolder, (bk) row);
            }

            @Override
            public void onRowItemClicked(final be.a_2 itemViewHolder,
                                         final Object item,
                                         final bn.b_2 rowViewHolder,
                                         final bk row) {
                if (item instanceof b_2) {
                    b_2 action = (b_2) item;
                    // Content actions are told apart by id and pass the row index last set by
                    // updateRows to c.
                    if (action.a() == 1) {
                        TvSeriesDetailsFragment.this.c(livePosition);
                    } else if (action.a() == 2) {
                        TvSeriesDetailsFragment.this.c(episodePosition);
                    } else if (action.a() == 3) {
                        TvSeriesDetailsFragment.this.c(clipPosition);
                    } else if (action == favoriteAction) {
                        // Both flags are written only by updateFavorite; before its first emission
                        // they are both false.
                        if (favoriteAction.isLoggedIn) {
                            if (favoriteAction.isFavorite) {
                                // Only the repository is changed here; the button label changes
                                // only when updateFavorite runs again.
                                FavoriteRepository.removeFavorite(series.id);
                                Toast.makeText(getActivity(),
                                        R.string.series_favorite_toast_series_removed_as_favorite,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                FavoriteRepository.addFavorite(series.id);
                                Toast.makeText(getActivity(),
                                        R.string.series_favorite_toast_series_added_as_favorite,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // A logged-out user gets a dialog whose positive button opens
                            // TvAuthActivity; the negative button has no listener.
                            new AlertDialog.Builder(
                                new ContextThemeWrapper(getActivity(), R.style.TitledDialog))
                                    .setMessage(R.string.series_favorite_toast_feature_requires_login)
                                    .setNegativeButton(R.string.close, null)
                                    .setPositiveButton(R.string.log_in, (dialog, which) -> {
                                        TvAuthActivity.Companion.start(getActivity());
                                    })
                                    .show();
                        }
                    }
                } else {
                    // Items other than actions go to the inherited click handling.
                    super.onRowItemClicked(itemViewHolder, item, rowViewHolder, row);
                }
            }
        }));

        final RowCallbacks rowCallbacks = new RowCallbacks(this);
        rowCallbacks.enabled = false;
        rowFactory = new RowFactory(rowCallbacks, TvSeriesDetailsFragment.this, 10);

        // Taken after the details row is added, so component rows go right after it (index 1 when
        // only that row is present).
        final int loadingPosition = rowsAdapter.d();

        // The single LoadingRow is emitted first, so a loading row shows until components arrive;
        // switchMap drops an unfinished row build when a newer component list comes in.
        trackSubscription(loadComponents(series, getActivity()).switchMap(rows -> buildRows(series, rows)).startWith(Collections.<bk>singletonList(LoadingRow.INSTANCE)).observeOn(AndroidSchedulers.mainThread()).subscribe(rows -> updateRows(loadingPosition, rows), e -> Logger.error(TAG, "error loading component rows", e)));
        // combineLatest emits only once both the favorite state and the login state have produced
        // a value; the login stream comes from io.reactivex and is passed with
        // BackpressureStrategy.ERROR so it can be combined here.
        trackSubscription(Observable.combineLatest(FavoriteRepository.observeFavorite(series.id), a.a.a.a.d.a(RuutuApplication.component.appState().auth().loggedIn(), BackpressureStrategy.ERROR), (first, second) -> Pair.create(first, second)).subscribe(pair -> updateFavorite(favoriteAction, actionsAdapter, pair)));
    }

    private Observable<List<? extends bk>> buildRows(final Series series, List<Component> components) {
        return createRows(series, components);
    }

    /**
     * Example: with position 1 and two rows (details plus loading), one row is dropped and the new
     * rows are inserted at index 1. If rows are [stream, episode, episode, video], livePosition
     * becomes 1, episodePosition 2 and clipPosition 4.
     */
    private void updateRows(int position, List<? extends bk> rows) {
        // Replace every row from the given position onwards
        int removeCurrent = rowsAdapter.d() - position;
        if (removeCurrent > 0)
            rowsAdapter.b(position, removeCurrent);

        rowsAdapter.a(position, rows);

        int loadingIndex = CollectionUtils.indexOf(rows, LoadingRow.INSTANCE, 0);
        int st = CollectionUtils.indexWhere(rows, v -> isStreamRow(v));
        int se = CollectionUtils.indexWhere(rows, v -> isEpisodeRow(v));
        // When no row of a kind exists, the loading row's index is used; for the first emission
        // [LoadingRow], all three positions equal position.
        livePosition = (st > -1 ? st : loadingIndex) + position;
        episodePosition = (se > -1 ? se : loadingIndex) + position;
        int cl = CollectionUtils.indexWhere(rows, v -> isVideoRow(v));
        clipPosition = position + (cl > -1 ? cl : loadingIndex);
        Logger.debug(TAG,"set component rows " + rows + " episodePosition " + episodePosition + " clipPosition " + clipPosition);
    }

    /**
     * Each of these three checks returns false for anything that is not a ComponentRow.
     */
    private static Boolean isStreamRow(bk row) {
        return row instanceof ComponentRow ? ((ComponentRow) row).component.itemType == Component.ItemType.stream_cards : false;
    }

    private static Boolean isEpisodeRow(bk row) {
        return row instanceof ComponentRow ? ((ComponentRow) row).component.itemType == Component.ItemType.episode_thumbnails_by_season : false;
    }

    /**
     * Clip rows come from either of two video item types.
     */
    private static Boolean isVideoRow(bk row) {
        return row instanceof ComponentRow ? (((ComponentRow) row).component.itemType == Component.ItemType.video_cards || ((ComponentRow) row).component.itemType == Component.ItemType.video_thumbnails) : false;
    }

    private void updateFavorite(FavoriteAction favoriteAction,
                                                    final d actionsAdapter,
                                                    final Pair<Boolean, Boolean> pair) {
        // pair.first is the favorite state and pair.second the login state, in the order
        // combineLatest builds the pair.
        favoriteAction.isFavorite = pair.first;
        favoriteAction.isLoggedIn = pair.second;
        // A logged-out user is offered "add" even if the series is stored as a favorite, matching
        // the click handler, which asks for login first.
        final boolean doFav = favoriteAction.isFavorite && favoriteAction.isLoggedIn;
        favoriteAction.a(getActivity().getString(doFav ? R.string.series_favorite_remove
                : R.string.series_favorite_add));
        // bindSeries never passes favoriteAction to actionsAdapter itself; it is handed to
        // actionsAdapter only here, after its label is set, on every emission.
        actionsAdapter.b(favoriteAction);
        actionsAdapter.a(favoriteAction);
    }

    private Observable<List<? extends bk>> createRows(Series series, List<Component> components) {
        final List<Observable<List<ComponentRow>>> rowFetchers = new ArrayList<>();

        Logger.debug(TAG,"createRows " + components);
        final HashMap<String, String> seriesParam = new HashMap<>();
        // Every row request for this series carries series_id; season rows add season_id on a copy
        // of this map.
        seriesParam.put("series_id", "" + series.id );

        // Only AllItemsComponent items of the three handled types produce rows; all other
        // components are ignored.
        for (Component component : components) {
            if (component instanceof AllItemsComponent) {
                AllItemsComponent allItemsComponent = (AllItemsComponent) component;
                switch (allItemsComponent.itemType) {
                    case stream_cards: {
                        final RowSource rowSource = rowFactory.createRowSource(allItemsComponent, Observable.just(new HashMap<>()),
                                Observable.just(seriesParam));
                        // A null rowSource from rowFactory adds no row for that component.
                        if (rowSource != null) {
                            rowFetchers
                                    .add(Observable.just(Collections.singletonList(
                                            new ComponentRow(new aa(allItemsComponent.title.toString()),
                                                    rowSource, allItemsComponent))));
                        }
                        break;
                    }
                    case episode_thumbnails_by_season: {
                        rowFetchers.add(fetchEpisodes(allItemsComponent, seriesParam));
                        break;
                    }
                    case video_cards: {
                        final RowSource rowSource = rowFactory.createRowSource(allItemsComponent, Observable.just(new HashMap<>()),
                                Observable.just(seriesParam));
                        if (rowSource != null) {
                            rowFetchers
                                    .add(Observable.just(Collections.singletonList(
                                            new ComponentRow(new aa(allItemsComponent.title.toString()),
                                                    rowSource, allItemsComponent))));
                        }
                        break;
                    }
                }
            }
        }

        // combineLatest over no sources would emit nothing, so the loading row would never be
        // replaced; an empty list clears it instead.
        if (rowFetchers.isEmpty()) {
            return Observable.just(Collections.emptyList());
        }

        // combineLatest waits until each fetcher has emitted once, then rebuilds the full list
        // whenever any fetcher emits again.
        return Observable.combineLatest(rowFetchers, rowGroups -> concatRows(rowGroups))
                .switchMap(RowMerger::merge);
    }

    /**
     * Flattens the groups in fetcher order, which is component order, so each season's rows stay
     * together where the episode component sits.
     */
    private static List concatRows(final Object[] rowGroups) {
        final List<ComponentRow> rows = new ArrayList<>();
        for (final Object group : rowGroups) {
            rows.addAll((List<ComponentRow>) group);
        }
        return rows;
    }

    private static Boolean isSeasonData(Component.Item data)
    {
        // The instanceof check runs first, so key is only read on ChannelDataItem values.
        return data instanceof Component.ChannelDataItem && data.key.equals("season_data");
    }

    private Observable<List<ComponentRow>> fetchEpisodes(final AllItemsComponent parent,
                                                         final HashMap<String, String> seriesParam) {
        final Component.ChannelDataItem seasonDataItem =
                (Component.ChannelDataItem) CollectionUtils.findFirst(parent.childItems, data -> isSeasonData(data));

        // A component with no season data item yields an empty group, which still emits, so
        // combineLatest is not held up.
        if (seasonDataItem == null) {
            return Observable.just(Collections.emptyList());
        } else {
            final HashMap<String, String> optionalParams = new HashMap<>();
            // The season list is requested as one page of at most 200, starting at offset 0.
            optionalParams.put("limit", "200");
            optionalParams.put("offset", "0");

            return rowFactory.fetchItems(seasonDataItem.dataSource.createRequest(optionalParams, seriesParam))
                    .map(seasons -> buildSeasonRows(seriesParam, parent, seasons));
        }
    }

    /**
     * Produces one row per season in the order received. For example, series_id 7 and a season
     * with id 3 give the parameters {series_id=7, season_id=3}.
     */
    private List buildSeasonRows(HashMap<String, String> seriesParam, AllItemsComponent allItemsComponent, List seasons) {
        final List<ComponentRow> rows = new ArrayList<>(seasons.size());
        for (final Season season : (List<Season>) seasons) {
            // Each season copies the map, so season_id never leaks into seriesParam or into
            // another season's row.
            final HashMap<String, String> params = new HashMap<>(seriesParam);
            params.put("season_id", "" + season.id);
            final RowSource rowSource = rowFactory.createRowSource(
                    allItemsComponent, Observable.just(new HashMap<>()), Observable.just(params));
            rows.add(new ComponentRow(new aa("Kausi " + season.name), rowSource, allItemsComponent));
        }

        return rows;
    }

    @Override
    public void onDestroy() {
        // Cancels every tracked subscription before the superclass teardown, so no callback
        // reaches the fragment after it is destroyed.
        SubscriptionUtils.unsubscribeAll(subscriptions);
        super.onDestroy();
    }

    @Deprecated
    private <T extends Subscription> T trackSubscription(final T subscription) {
        SubscriptionUtils.add(subscriptions, subscription);
        return subscription;
    }

    private static Observable<List<Component>> loadComponents(final Series series, final Context context) {
        // The module id depends only on series.usesAlternativeModule(); the fetch is retried with
        // RetryWithDelay(3, 1000) before componentLoader turns it into components.
        final int moduleId = series.usesAlternativeModule() ? 166 : 160;
        return RuutuApplication.component.componentLoader()
                .load(RuutuApplication.component.api().fetchModule(moduleId).retryWhen(new RetryWithDelay(3, 1000)), context);
    }

    /**
     * Keeps the latest favorite and login state beside the action, so the click handler can read
     * them without querying the repository.
     */
    private static class FavoriteAction extends b_2 {
        private boolean isFavorite = false;
        private boolean isLoggedIn = false;

        public FavoriteAction(final long index) {
            super(index);
        }
    }
}
