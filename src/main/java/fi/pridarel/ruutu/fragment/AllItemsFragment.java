/*
 * Shows a paged grid or single-column list of programs or series, picked by the AllItemsComponent
 * passed to load(). Each request is mapped by formatter to a data source and an adapter factory,
 * wrapped in a DataLoader and pushed into the loaders subject. Subscriptions made in onCreate keep
 * the current source's results subscribed while the instance is retained across rotation.
 * Subscriptions made in onCreateView turn each loader into a fresh adapter bound to the list, and
 * choose and show an empty-state layout for history and favourites. Scroll and touch events reach
 * the base class through subjects, and toolbar height emissions resize a padding header row.
 */
package fi.pridarel.ruutu.fragment;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.thirdpresence.ruutu.R;
import com.turingtechnologies.materialscrollbar.AlphabetIndicator;
import com.turingtechnologies.materialscrollbar.DragScrollBar;
import com.turingtechnologies.materialscrollbar.INameableAdapter;

import fi.pridarel.base.core.rx.LoaderSubject;
import fi.pridarel.base.core.rx.RetryWithDelay;
import fi.pridarel.base.core.util.log.AppLog;
import fi.pridarel.player2.util.GridConfig;
import fi.pridarel.ruutu.adapter.BaseRowAdapter;
import fi.pridarel.ruutu.adapter.ContinueWatchingAdapter;
import fi.pridarel.ruutu.adapter.ContinueWatchingItem;
import fi.pridarel.ruutu.adapter.FavouriteSeriesAdapter;
import fi.pridarel.ruutu.adapter.SeriesRecommendedAdapter;
import fi.pridarel.ruutu.adapter.SeriesIndexAdapter;
import fi.pridarel.ruutu.adapter.VideoCardAdapter;
import fi.pridarel.ruutu.adapter.SeriesCardAdapter;
import fi.pridarel.ruutu.adapter.VideoAdapter;
import fi.pridarel.ruutu.activities.BaseActivity;
import fi.pridarel.ruutu.loader.CardSource;
import fi.pridarel.ruutu.loader.FavoriteRepository;
import fi.pridarel.ruutu.loader.LoaderSource;
import fi.pridarel.ruutu.loader.PlaybackHistory;
import fi.pridarel.ruutu.loader.RecommendedSource;
import fi.pridarel.ruutu.model.config.AllItemsComponent;
import fi.pridarel.ruutu.model.ProgramItem;
import fi.pridarel.ruutu.model.Series;
import fi.pridarel.ruutu.view.ObservableScrollView;
import fi.pridarel.ruutu2.RuutuApplication;
import fi.pridarel.ruutu2.views.auth.AuthActivity;

import hu.akarnokd.rxjava.interop.RxJavaInterop;

import io.reactivex.BackpressureStrategy;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.functions.Func3;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

public class AllItemsFragment extends AbstractScrollFragment {
    private static final String TAG = "AllItemsFragment";

    /**
     * Fed by onTouch; as a PublishSubject it only delivers events that arrive after a subscriber
     * has subscribed.
     */
    private final PublishSubject<MotionEvent> touchSubject = PublishSubject.create();
    /**
     * Seeded with an all-zero event, so a subscriber gets a position at once, even before the list
     * has scrolled.
     */
    private final BehaviorSubject<ObservableScrollView.ScrollEvent> scrollSubject
            = BehaviorSubject.create(new ObservableScrollView.ScrollEvent(0, 0, 0, 0));

    /**
     * Kept in a field so onCreateView can remove this same instance before adding it again, which
     * avoids a second registration on a recreated list.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        private int scrollX = 0;
        private int scrollY = 0;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // The absolute offset is read from the list itself, so it matches the list's current
            // content.
            int oldX = scrollX;
            // The previous offsets come from the last callback; the new ones are read from the
            // list, so each event carries both positions.
            int oldY = scrollY;
            scrollX = recyclerView.computeHorizontalScrollOffset();
            scrollY = recyclerView.computeVerticalScrollOffset();

            scrollSubject.onNext(new ObservableScrollView.ScrollEvent(scrollX, scrollY, oldX, oldY));

            super.onScrolled(recyclerView, dx, dy);
        }
    };
    /**
     * Has no initial value, so the padding header keeps its inflated height until a first height
     * is emitted.
     */
    private final BehaviorSubject<Integer> toolbarHeightSubject = BehaviorSubject.create();

    /**
     * Seeded with an empty map so card sources always have a filter; setFilter replaces the whole
     * map rather than merging into it.
     */
    private final BehaviorSubject<HashMap<String, String>> filterSubject = BehaviorSubject.create(new HashMap<>());
    /**
     * A BehaviorSubject replays the latest request, so load() called before onCreate subscribes is
     * still handled once the subscription exists.
     */
    private final BehaviorSubject<AllItemsComponent> requestSubject = BehaviorSubject.create();
    private final BehaviorSubject<Map<String, Serializable>> paramsSubject = BehaviorSubject.create();
    private final PublishSubject<Void> startSubject = PublishSubject.create();
    /**
     * Starts from null: isLoaded filters it out for loading, emptyLayout and emptyState treat it
     * as the default case, and emitAdapter turns it into a placeholder adapter.
     */
    private final LoaderSubject<DataLoader<? extends Object, ? extends BaseRowAdapter>> loaders
            = LoaderSubject.create(null);

    private String title;
    private RecyclerView list;
    private View toolbarPadding;
    private Action0 onReady;

    @Override
    protected Observable<ObservableScrollView.ScrollEvent> scrollEvents() {
        return scrollSubject.asObservable();
    }

    @Override
    protected Observable<MotionEvent> touchEvents() {
        return touchSubject;
    }

    public void setFilter(HashMap<String, String> filter) {
        filterSubject.onNext(filter);
    }

    /**
     * The title is stored before the request is emitted because the adapter factories read it when
     * they build an adapter.
     */
    public void load(AllItemsComponent comp, String title) {
        this.title = title;
        requestSubject.onNext(comp);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps the subjects and the current loader across configuration
        // changes, while views are rebuilt in onCreateView.
        setRetainInstance(true);
        
        Activity activity = getActivity();
        GridConfig config = gridConfig(activity);
        int cards = config.columns * config.rows;
        // Gives the smallest multiple of the card count that is greater than 10, so the first page
        // fills whole screens. For example, 3 columns and 2 rows make 6 cards: 10 - 4 + 6 = 12.
        // With 5 cards the result is 10 - 0 + 5 = 15.
        int pageSize = 10 - 10 % cards + cards;
        
        // Each request builds a new source from this grid-based first page size, while
        // comp.pageSize goes to the adapter.
        addSubscription(requestSubject.subscribe(comp -> setupLoader(pageSize, comp)));
        // switchMap drops the previous loader's results when a new loader is pushed, so only the
        // current source stays subscribed.
        addSubscription(loaders.filter(AllItemsFragment::isLoaded)
              .switchMap(AllItemsFragment::loadItems)
              .subscribe(AllItemsFragment::onLoaderSubscribed));
    }

    /**
     * Maps the formatter to a source and an adapter factory. The card sources share paramsSubject
     * and filterSubject, so later setParams or setFilter calls reach the current source. An
     * unknown formatter only logs and pushes nothing, so the previous loader stays in use.
     */
    private void setupLoader(int initPageSize, AllItemsComponent comp) {
        switch (comp.formatter) {
            case video_thumbnails:
                CardSource<ProgramItem> vtSource =
                        new CardSource<>(comp.items, paramsSubject, filterSubject, this::fetchHistory, initPageSize);
                loaders.push(new DataLoader<>(vtSource, comp.pageSize, this::createVideoAdapter));
                break;
            case video_cards:
                CardSource<ProgramItem> vcSource =
                        new CardSource<>(comp.items, paramsSubject, filterSubject, this::fetchHistory, initPageSize);
                loaders.push(new DataLoader<>(vcSource, comp.pageSize, this::createVideoCardAdapter));
                break;
            case video_series_thumbnails:
                CardSource<ProgramItem> vstSource =
                      new CardSource<>(comp.items, paramsSubject, filterSubject, this::fetchHistory, initPageSize);
                loaders.push(new DataLoader<>(vstSource, comp.pageSize, this::createSeriesCardAdapter));
                break;
            case series_thumbnails:
            case series_thumbnails_lapset:
                CardSource<Series> seriesSource =
                        new CardSource<>(comp.items, paramsSubject, filterSubject, this::fetchSeries, initPageSize);
                loaders.push(new DataLoader<>(seriesSource, comp.pageSize, this::createSeriesThumbnailsAdapter));
                break;
            case series_thumbnails_index:
                CardSource<Series> indexedSeriesSource =
                        new CardSource<>(comp.items, paramsSubject, filterSubject, this::fetchSeries, initPageSize, true);
                loaders.push(new DataLoader<>(indexedSeriesSource, comp.pageSize, this::createIndexedAdapter));
                break;
            case favourite_series:
                FavoriteRepository favoriteSeries =
                        new FavoriteRepository(comp.items, this::fetchSeries, initPageSize);
                loaders.push(new DataLoader<>(favoriteSeries, comp.pageSize, this::createFavouriteAdapter));
                break;
            case series_thumbnails_recommended:
                // Unlike the other sources, this one takes no first page size.
                RecommendedSource recommendedSource =
                        new RecommendedSource(comp.items, this::fetchSeries);
                loaders.push(new DataLoader<>(recommendedSource, comp.pageSize, this::createRecommendedAdapter));
                break;
            case video_thumbnails_unfinished_auth:
            // Both unfinished variants use the same playback history source and adapter.
            case video_thumbnails_unfinished:
                PlaybackHistory playbackHistory =
                        new PlaybackHistory(comp.items, this::fetchHistory, initPageSize);
                loaders.push(new DataLoader<>(playbackHistory, comp.pageSize, this::createContinueWatchingAdapter));
                break;
            default:
                AppLog.warn(TAG, "Unknown formatter: " + comp.formatter);
                break;
        }
    }

    private static Boolean isLoaded(DataLoader loader) {
        return loader != null;
    }

    private static Observable loadItems(DataLoader loader) {
        return loader.source.results();
    }

    /**
     * The result is ignored; only the subscription itself matters.
     */
    private static void onLoaderSubscribed(LoaderSource.Result result) {
        AppLog.debug(TAG, "subscribe to loader to keep loader alive when orientation changes");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_allitems, container, false);
        final BaseActivity activity = (BaseActivity) getActivity();
        final DragScrollBar scrollbar = view.findViewById(R.id.dragScrollBar);
        AlphabetIndicator indicator = new AlphabetIndicator(activity);
        // The alphabet indicator is only seen when bindAdapter makes the scrollbar visible for an
        // INameableAdapter.
        scrollbar.setIndicator(indicator, true);

        // show the emptyView content if we are in an empty state
        final ViewGroup emptyView = view.findViewById(R.id.empty_container);
        // distinctUntilChanged keeps the same empty layout from being inflated again when a new
        // loader maps to the same layout.
        addViewSubscription(loaders
                .switchMap(AllItemsFragment::emptyLayout).distinctUntilChanged()
                .subscribe(emptyLayout -> showEmptyState(emptyView, inflater, activity, emptyLayout)));
        // Loaders that are neither history nor favourites emit false here, which hides the empty
        // container.
        addViewSubscription(loaders
                .switchMap(AllItemsFragment::emptyState).distinctUntilChanged()
                .map(AllItemsFragment::visibilityOf)
                .subscribe(emptyView::setVisibility));

        list = view.findViewById(R.id.thumbnail_list);
        list.setHasFixedSize(false);
        // Removing first keeps the listener registered once, even if it is already on this list.
        list.removeOnScrollListener(scrollListener);
        list.addOnScrollListener(scrollListener);
        // onTouch returns false, so the list still handles every touch it forwards.
        list.setOnTouchListener(this::onTouch);

        final GridConfig config = gridConfig(activity);
        final int columns = config.columns;
        GridLayoutManager layoutManager = new GridLayoutManager(activity, columns);
        // Header and footer rows span the full width; with 3 columns a header takes 3 spans and
        // each item takes 1.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Checks list for null because onDestroyView clears the field.
                RecyclerView.Adapter adapter = list != null ? list.getAdapter() : null;
                if (adapter instanceof BaseRowAdapter) {
                    BaseRowAdapter rowAdapter = (BaseRowAdapter) adapter;
                    return rowAdapter.isHeader(position) || rowAdapter.isFooter(position) ? columns : 1;
                }
                return 1;
            }
        });
        list.setLayoutManager(layoutManager);

        // Inflated once per view and reused as the top header of every adapter bound to this list.
        toolbarPadding = activity.getLayoutInflater().inflate(R.layout.allitems_toolbar_padding, list, false);
        final boolean singelColumnLayout = columns == 1;

        int visibleAreaMinSize = getResources().getDimensionPixelSize(R.dimen.card_spacing_half);
        // Multi-column grids get side and bottom padding; the top stays 0 because the padding
        // header provides the top space.
        if (!singelColumnLayout) {
            int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.horizontal_padding_minus_card_spacing_half);
            list.setPadding(horizontalPadding, 0, horizontalPadding, horizontalPadding);
        }

        // Each loader, null included, becomes a new adapter. switchMap unsubscribes the previous
        // adapter's observable, which also unsubscribes the adapter that emitAdapter added to its
        // subscriber.
        addViewSubscription(
                loaders.switchMap(loader -> adapterFor(singelColumnLayout, loader)).subscribe(adapter -> bindAdapter(scrollbar, adapter)));

        scrollbar.setPadding(0, singelColumnLayout ? 0 : visibleAreaMinSize, 0, 0);

        // The header height is the minimum visible area plus the toolbar height; for example 8 +
        // 56 gives 64 in a grid, while a single column uses 0 + 56.
        addViewSubscription(toolbarHeightSubject.distinctUntilChanged()
                .subscribe(toolbarHeight -> updateToolbarPadding(singelColumnLayout ? 0 : visibleAreaMinSize, toolbarHeight)));

        return view;
    }

    /**
     * History and favourites pick their empty layout from the login state, so the layout changes
     * when the user signs in or out. Other loaders always use the default empty layout.
     */
    private static Observable emptyLayout(DataLoader loader) {
        if (loader != null && loader.source instanceof PlaybackHistory) {
            // Converted to an RxJava 1 observable with ERROR backpressure, which signals an error
            // if items arrive faster than they are requested.
            return RxJavaInterop.toV1Observable(RuutuApplication.component.auth().session().loggedIn(),
                    BackpressureStrategy.ERROR).map(AllItemsFragment::continueWatchingLayout);
        } else if (loader != null && loader.source instanceof FavoriteRepository) {
            return RxJavaInterop.toV1Observable(RuutuApplication.component.auth().session().loggedIn(),
                    BackpressureStrategy.ERROR).map(AllItemsFragment::favouriteLayout);
        }
        return Observable.just(R.layout.default_empty);
    }

    private static Integer continueWatchingLayout(Boolean loggedIn) {
        return loggedIn ? R.layout.continue_watching_empty : R.layout.continue_watching_empty_anonymous;
    }

    private static Integer favouriteLayout(Boolean loggedIn) {
        return loggedIn ? R.layout.series_favorite_empty : R.layout.series_favorite_empty_anonymous;
    }

    private void showEmptyState(ViewGroup emptyView, LayoutInflater inflater, BaseActivity activity, Integer layout) {
        emptyView.removeAllViews();
        // The layout is a resource id; only positive ids are inflated, otherwise the container is
        // left empty.
        if (layout > 0) {
            ViewGroup content = (ViewGroup) inflater.inflate(layout, emptyView, false);
            View image = content.findViewById(R.id.image);
            TextView header = content.findViewById(R.id.main_title);
            TextView body = content.findViewById(R.id.subtitle);
            // The header text view must exist in every empty layout, while the body and the login
            // button are optional.
            header.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "Poppins-SemiBold.ttf"));
            if (body != null) {
                body.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "Poppins-Light.ttf"));
            }
            View loginBtn = content.findViewById(R.id.login_btn);
            if (loginBtn != null) {
                loginBtn.setOnClickListener(view -> openLogin(activity, view));
            }
            // When the layout has an image, the content stays invisible until its first layout. If
            // the children reach as low as the container, the image is removed. For example, a
            // height of 400 with the lowest child bottom at 450 hides the image.
            if (image != null) {
                // hide until content layout can be measured
                content.setVisibility(View.INVISIBLE);
                content.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View view, int l, int t, int r, int b, int oL, int oT, int oR, int oB) {
                        // The listener removes itself so that only the first layout pass is
                        // measured.
                        content.removeOnLayoutChangeListener(this);
                        int count = content.getChildCount();
                        int emptyViewHeight = b - t;
                        int contentHeight = 0;
                        for (int i = 0; i < count; i++) {
                            contentHeight = Math.max(contentHeight, content.getChildAt(i).getBottom());
                        }
                        final boolean hide = contentHeight >= emptyViewHeight;
                        // Posted so the visibility changes run after the current layout pass has
                        // finished.
                        content.post(() -> hideAndShow(hide, image, content));
                    }

                    private void hideAndShow(boolean hide, View image, ViewGroup content) {
                        if (hide) {
                            image.setVisibility(View.GONE);
                        }
                        content.setVisibility(View.VISIBLE);
                    }
                });
            }
            emptyView.addView(content);
        }
    }

    private static void openLogin(BaseActivity activity, View view) {
        AuthActivity.Launcher.start(activity);
    }

    /**
     * History and favourites follow the source state; every other loader emits false, keeping the
     * empty container hidden.
     */
    private static Observable emptyState(DataLoader loader) {
        if (loader != null && loader.source instanceof PlaybackHistory) {
            return loader.source.state().map(AllItemsFragment::isEmptyHistory);
        } else if (loader != null && loader.source instanceof FavoriteRepository) {
            return loader.source.state().map(AllItemsFragment::isEmptyFavorites);
        }
        return Observable.just(false);
    }

    private static Boolean isEmptyFavorites(Pair<List<Series>, Boolean> state) {
        // Empty only when the list has no items and the flag is false; an empty list with the flag
        // set to true is not shown as empty.
        return state.first.isEmpty() && !state.second;
    }

    private static Boolean isEmptyHistory(Pair<List<ContinueWatchingItem>, Boolean> state) {
        return state.first.isEmpty() && !state.second;
    }

    private static Integer visibilityOf(Boolean aBoolean) {
        return aBoolean ? View.VISIBLE : View.GONE;
    }

    private boolean onTouch(View v, MotionEvent event) {
        touchSubject.onNext(event);
        return false;
    }

    private Observable adapterFor(boolean singelColumnLayout, DataLoader loader) {
        return createAdapter(loader, singelColumnLayout);
    }

    /**
     * Clearing the headers first leaves exactly one padding header at the top. The scrollbar is
     * shown only when the adapter can supply names for the indicator. onReady runs after every
     * bind, not just the first.
     */
    private void bindAdapter(DragScrollBar scrollbar, BaseRowAdapter adapter) {
        adapter.clearHeaders();
        adapter.addHeader(toolbarPadding, R.layout.allitems_toolbar_padding);

        // hide scrollbar if we do not support it
        if (!(adapter instanceof INameableAdapter)) {
            scrollbar.setVisibility(View.GONE);
        } else {
            scrollbar.setVisibility(View.VISIBLE);
        }

        list.setAdapter(adapter);

        if (onReady != null) {
            onReady.call();
        }
    }

    private void updateToolbarPadding(int visibleAreaMinSize, Integer toolbarHeight) {
        ViewGroup.LayoutParams params = toolbarPadding.getLayoutParams();
        // Builds the height from the minimum area and the latest toolbar height, then sets the
        // params again so the new height takes effect.
        params.height = visibleAreaMinSize + toolbarHeight;
        toolbarPadding.setLayoutParams(params);
    }

    /**
     * Keep this callback after rotation, because the retained instance calls it on each later
     * adapter bind.
     */
    public void setOnReady(Action0 onReady) {
        this.onReady = onReady;
    }

    /**
     * Creates an adapter for the given loader.
     *
     * @return An Observable that constructs an adapter and emits it once.
     */
    private Observable<BaseRowAdapter> createAdapter(DataLoader loader, boolean singelColumnLayout) {
        // The observable emits a single adapter and never completes, so the adapter lives until
        // switchMap or the view subscription unsubscribes it.
        return Observable.create(subscriber -> emitAdapter(loader, singelColumnLayout, subscriber));
    }

    private void emitAdapter(DataLoader loader, boolean singelColumnLayout, Subscriber subscriber) {
        // Without a loader, a placeholder adapter with zero and null arguments is built; its
        // button binding returns no subscription.
        final BaseRowAdapter adapter = loader != null ? (BaseRowAdapter) loader.load(singelColumnLayout)
                : new BaseRowAdapter<Object>(getActivity(), singelColumnLayout,
                0, 0, 0, 0, 0, null, null, 0, "") {
            @Override
            protected Subscription bindButton(View button, Object data) {
                return null;
            }
        };
        // The adapter is added as a Subscription, so unsubscribing this subscriber also
        // unsubscribes the adapter.
        subscriber.add(adapter);
        subscriber.onNext(adapter);
    }

    @Override
    public void onDestroyView() {
        AppLog.debug(TAG, "onDestroyView()");

        super.onDestroyView();
        // Clearing these fields lets the retained instance outlive the view without holding on to
        // it.
        list = null;
        toolbarPadding = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // startSubject is a PublishSubject, so each start signal reaches only subscribers that
        // exist at that moment.
        startSubject.onNext(null);
    }

    public void setParams(Map<String, Serializable> params) {
        paramsSubject.onNext(params);
    }

    /**
     * Pairs a source with its adapter factory and the page size from the component. load() builds
     * a new adapter on each call from the stored source and page size.
     */
    private static class DataLoader<T, A> {
        public final LoaderSource<T> source;
        public final Func3<LoaderSource<T>, Boolean, Integer, A> factory;
        private final int pageSize;

        public DataLoader(LoaderSource<T> source, int pageSize, Func3<LoaderSource<T>, Boolean, Integer, A> factory) {
            this.source = source;
            this.factory = factory;
            this.pageSize = pageSize;
        }

        public A load(boolean singelColumnLayout) {
            return factory.call(source, singelColumnLayout, pageSize);
        }
    }

    /**
     * Derives grid columns and rows from the screen size and card dimensions. For example, with a
     * width of 1080, side padding of 32, a card width of 300 and a half spacing of 8, a full card
     * takes 316, and (1080 - 64) / 316 ≈ 3.2 rounds to 3 columns. A height of 1920 gives (1920 -
     * 64) / 316 ≈ 5.9, which rounds to 6 rows.
     */
    public static GridConfig gridConfig(Activity activity) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // Width of a card
        int cardWidthPx = activity.getResources().getDimensionPixelSize(R.dimen.card_width);

        // Horizontal padding is used for on screen padding
        int cardsAreaPaddingPx = activity.getResources().getDimensionPixelSize(R.dimen.horizontal_padding);

        // Spacing is used to separate cards from each other
        int cardSpacingPx = activity.getResources().getDimensionPixelSize(R.dimen.card_spacing_half);

        // A card with its spacing
        int fullCardSpacePx = cardWidthPx + cardSpacingPx * 2;

        int measuredWidth = displaymetrics.widthPixels;
        int measuredHeight = displaymetrics.heightPixels - cardsAreaPaddingPx * 2;

        // Rounding lets a partly fitting card count as a column, and the result is never below 1.
        int columns = Math.max(1, Math.round((measuredWidth - cardsAreaPaddingPx * 2) / (float) fullCardSpacePx));
        // A result of two columns becomes a single column, which switches the fragment to its
        // single-column layout.
        if (columns == 2) {
            columns = 1;
        }

        int columnHeight = Math.max(1, Math.round(measuredHeight / (float) fullCardSpacePx));
        return new GridConfig(columns, columnHeight);
    }

    private VideoAdapter createVideoAdapter(LoaderSource<ProgramItem> source, boolean singelColumnLayout, int pageSize) {
        // Every factory passes the load_more layout and the title as stored when the adapter is
        // built.
        return new VideoAdapter(getActivity(), R.layout.load_more, source, singelColumnLayout, pageSize, title);
    }
    private SeriesCardAdapter createSeriesCardAdapter(LoaderSource<ProgramItem> source, boolean singleColumnLayout, int pageSize) {
        return new SeriesCardAdapter(getActivity(), R.layout.load_more, source, singleColumnLayout, pageSize, title);
    }

    private VideoCardAdapter createVideoCardAdapter(LoaderSource<ProgramItem> source, boolean singelColumnLayout, int pageSize) {
        return new VideoCardAdapter(getActivity(), R.layout.load_more, source, singelColumnLayout, pageSize, title);
    }

    private SeriesIndexAdapter createSeriesThumbnailsAdapter(LoaderSource<Series> source, boolean singelColumnLayout, int pageSize) {
        return new SeriesIndexAdapter(getActivity(), R.layout.load_more, source, singelColumnLayout, pageSize, title);
    }

    private SeriesIndexAdapter createRecommendedAdapter(LoaderSource<Series> source, boolean singelColumnLayout, int pageSize) {
        // Builds a recommended adapter but returns it as a SeriesIndexAdapter, so it fits the
        // series factory signature.
        return new SeriesRecommendedAdapter(getActivity(), R.layout.load_more, source, singelColumnLayout, pageSize, title);
    }

    private SeriesIndexAdapter createIndexedAdapter(LoaderSource<Series> source, boolean singelColumnLayout, int pageSize) {
        return new SeriesIndexAdapter.Indexed(getActivity(), R.layout.load_more, source, singelColumnLayout, pageSize, title);
    }

    private ContinueWatchingAdapter createContinueWatchingAdapter(LoaderSource<ContinueWatchingItem> source, boolean singelColumnLayout, int pageSize) {
        // Unlike the card factories, the history and favourites adapters take an extra false
        // argument.
        return new ContinueWatchingAdapter(getActivity(), R.layout.load_more, source, singelColumnLayout, false, pageSize, title);
    }

    private FavouriteSeriesAdapter createFavouriteAdapter(LoaderSource<Series> source, boolean singelColumnLayout, int pageSize) {
        return new FavouriteSeriesAdapter(getActivity(), R.layout.load_more, source, singelColumnLayout, false, pageSize, title);
    }

    private Observable<Pair<List<ProgramItem>, Integer>> fetchHistory(String url) {
        // Parses each response into program items together with an integer.
        return fetchList(url, ProgramItem::parse);
    }

    private Observable<Pair<List<Series>, Integer>> fetchSeries(String url) {
        return fetchList(url, Series::parse);
    }

    /**
     * The request is resubscribed on error as RetryWithDelay(3, 1000) decides. It is then passed,
     * with this fragment, to the application's loaders component.
     */
    private <T> Observable<T> fetchList(String url, Func1<String, T> format) {
        return RuutuApplication.component.loaders()
                .load(RuutuApplication.component.api().fetch(url, format).retryWhen(new RetryWithDelay(3, 1000)), this);
    }
}
