/*
 * Shows one series: a header with artwork, description and badge, then the series content, either
 * as labelled horizontal rows or as one grid whose contents change with a tab or spinner selector.
 * Subjects held in fields carry the series, its fetched components, the data loaders built from
 * them, the selected tab, scroll and touch events, and the header's top padding. Each UI piece
 * subscribes to those subjects, so a new value rebuilds only what depends on it. The instance is
 * retained across configuration changes, and every setup step in onCreateView checks whether its
 * subject already holds a value before fetching again. The order is: series from the intent or the
 * network, then component items, then loaders, then adapters and selector views.
 */
package fi.pridarel.ruutu.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.e_2;
import com.thirdpresence.ruutu.R;

import fi.pridarel.common.core.retry.RetryWithDelay;
import fi.pridarel.common.core.util.AppEvent2;
import fi.pridarel.common.core.util.collection.CollectionUtils;
import fi.pridarel.common.core.util.log.AppLog;
import fi.pridarel.common.core.util.log.ErrorBus;
import fi.pridarel.player2.glide.ImageUrlModel;
import fi.pridarel.player2.model.GridConfig;
import fi.pridarel.ruutu.activities.LaunchUrlActivity;
import fi.pridarel.ruutu.adapter.BaseRowAdapter;
import fi.pridarel.ruutu.adapter.EpisodeThumbnailsAdapter;
import fi.pridarel.ruutu.adapter.ItemAdapter;
import fi.pridarel.ruutu.adapter.StreamAdapter;
import fi.pridarel.ruutu.adapter.VideoCardAdapter;
import fi.pridarel.ruutu.background.BackgroundParallax;
import fi.pridarel.ruutu.image.ImageOptions;
import fi.pridarel.ruutu.loader.LoaderSource;
import fi.pridarel.ruutu.model.Series;
import fi.pridarel.ruutu.model.component.Component;
import fi.pridarel.ruutu.view.ObservableScrollView;
import fi.pridarel.ruutu.view.ObservableScrollView.ScrollEvent;
import fi.pridarel.ruutu.view.ScrollSnapHelper;
import fi.pridarel.ruutu2.RuutuApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;
import rx.subscriptions.Subscriptions;

/**
 * Exposes scroll and touch streams to AbstractScrollFragment. Public entry points are
 * observeSeriesTitle and setTopPadding. Everything else is driven by the subjects below.
 */
public class SeriesFragment extends AbstractScrollFragment {

    private static final String TAG = "SeriesFragment";
    /**
     * Sentinel list compared by reference, not by contents. While loaders holds this exact
     * instance, nothing has been built yet. emitPairs then shows a load-more row and emitAdapters
     * a loading adapter. A freshly built empty list is a different instance and leads to
     * EmptyAdapter instead.
     */
    private static final List<LoaderFactory.DataLoader> EMPTY_LOADERS = new ArrayList<>(0);
    /**
     * Sentinel pair with both halves null, matched by reference in populateRows to inflate a
     * load-more placeholder instead of a labelled row.
     */
    private static final Pair<LoaderFactory.DataLoader, BaseRowAdapter<?>> LOAD_MORE_PAIR = Pair.create(null, null);

    private final PublishSubject<MotionEvent> touchEvents = PublishSubject.create();
    /**
     * Seeded with a zero event so translateHeader and subscribers to scrollEvents() get a value
     * before any scrolling happens.
     */
    private final BehaviorSubject<ScrollEvent> scrollEvents = BehaviorSubject.create(new ScrollEvent(0, 0, 0, 0));
    /**
     * Starts at zero and is set to the promo_actionbar_scroll_threshold dimension in onCreateView.
     */
    private final BehaviorSubject<Integer> scrollThreshold = BehaviorSubject.create(0);
    /**
     * Has no initial value, so headers keep their inflated top padding until setTopPadding is
     * called.
     */
    private final BehaviorSubject<Integer> topPadding = BehaviorSubject.create();
    private final BehaviorSubject<List<Component>> items = BehaviorSubject.create();
    private final BehaviorSubject<Series> series = BehaviorSubject.create();
    /**
     * Starts as EMPTY_LOADERS, so hasValue() is true from the start. Only the reference check
     * against the sentinel tells whether real loaders have arrived.
     */
    private final BehaviorSubject<List<LoaderFactory.DataLoader>> loaders = BehaviorSubject.create(EMPTY_LOADERS);
    /**
     * Index of the chosen tab or spinner entry. updateAdapter clamps it to the number of adapters,
     * so a stale index from an earlier loader list cannot go out of range.
     */
    private final BehaviorSubject<Integer> selectedTab = BehaviorSubject.create(0);

    /**
     * Created once, on the first onCreateView, with the page size computed there. Because the
     * instance is retained, it survives rotation.
     */
    private LoaderFactory loaderFactory;

    private BackgroundParallax backgroundParallax;

    @Override
    protected Observable<ScrollEvent> scrollEvents() {
        return scrollEvents.asObservable();
    }

    @Override
    protected Observable<MotionEvent> touchEvents() {
        return touchEvents;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this object, and so every subject with its cached value, when the activity is
        // recreated. This is why onCreateView can skip fetching again.
        setRetainInstance(true);
        // switchMap drops the keep-alive subscriptions for the previous loader list as soon as a
        // new list arrives. The remaining subscription lasts for the whole fragment lifecycle, not
        // just the view.
        bindToLifecycle(loaders
                .switchMap(SeriesFragment::observeKeepAlive)
                .subscribe(SeriesFragment::logKeepAlive));
    }

    /**
     * Subscribes to every loader's content stream and ties those subscriptions to the returned
     * subscriber. Unsubscribing it, for example when switchMap moves on, releases them all. It
     * emits one null and never completes, so the subscriptions stay open until then.
     */
    private static Observable<Object> observeKeepAlive(final List<LoaderFactory.DataLoader> loaders) {
        return Observable.create(s -> {
            for (LoaderFactory.DataLoader loader : loaders) {
                s.add(loader.content.observe().subscribe());
            }
            // The single emission only triggers logKeepAlive. Its value is ignored.
            s.onNext(null);
        });
    }

    private static void logKeepAlive(Object o) {
        AppLog.debug(TAG, "subscribe to loaders to keep loaders alive when orientation changes");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is passed to addContent later, once a series is known, and the grid or
        // component list is appended to it.
        final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_series, container, false);
        final int scrollThreshold = getResources().getDimensionPixelOffset(R.dimen.promo_actionbar_scroll_threshold);
        this.scrollThreshold.onNext(scrollThreshold);

        final GridConfig gridConfig = AllItemsFragment.getGridConfig(getActivity());
        final int space = gridConfig.columns * gridConfig.rows;
        // Rounds the page size to the smallest multiple of the grid's cell count that is strictly
        // above 10. For example, 3 columns and 2 rows give space 6 and 10 - 4 + 6 = 12. A 5-cell
        // grid gives 15, not 10. columns and rows must both be nonzero, or the modulo throws.
        final int totalItemCount = 10 - 10 % space + space;
        // The null check means only the first view creation decides totalItemCount. A later
        // rotation to a different grid shape keeps the old factory.
        if (loaderFactory == null) {
            loaderFactory = new LoaderFactory(this, totalItemCount);
        }

        // The series is resolved only once per retained instance. First a serialized Series extra
        // is tried, then a seriesId extra fetched from the network; with neither, the screen
        // closes.
        if (!series.hasValue()) {
            final Intent intent = getActivity().getIntent();
            if (intent.hasExtra("series")) {
                final Series series = (Series) intent.getSerializableExtra("series");
                this.series.onNext(series);
            } else if (intent.hasExtra("seriesId")) {
                // -1 is passed only if the extra is missing, which the hasExtra check rules out. A
                // failed fetch goes to showSeriesNotFound, which closes the activity the same way
                // as the final branch.
                bindToView(LaunchUrlActivity.fetchSeries(intent.getIntExtra("seriesId", -1), getActivity())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(series::onNext, this::showSeriesNotFound));
            } else {
                Toast.makeText(getActivity(), "Sarjaa ei löytynyt", Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        }

        // switchMap on series means a newly emitted series cancels an unfinished fetch for the old
        // one. Errors are only logged, so items stays empty and the loaders keep the sentinel.
        if (!items.hasValue()) {
            bindToView(series.switchMap(this::observeSeriesItems)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(items::onNext, throwable -> log("fetchSeriesItems failed " + throwable)));
        }

        // Loaders are rebuilt after rotation only if they were still the sentinel. combineLatest
        // needs both items and series before it calls combineLoaders. combineLoaders returns an
        // Observable, so switchMap(identity) flattens it and drops the previous inner stream
        // whenever either input changes.
        if (!loaders.hasValue() || loaders.getValue() == EMPTY_LOADERS) {
            bindToView(Observable
                    .combineLatest(items, series, this::combineLoaders).switchMap(SeriesFragment::identity)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(loaders::onNext, throwable -> log("filterLoaders failed " + throwable)));
        }

        // Resets scroll to zero because the new view starts scrolled to the top, while the
        // retained subject still holds the old view's last position.
        scrollEvents.onNext(new ScrollEvent(0, 0, 0, 0));
        final ImageView background = (ImageView) view.findViewById(R.id.background_image);
        backgroundParallax = new BackgroundParallax(this, background);
        // The background image moves up by the scroll's top value, so it tracks the content. The
        // parallax helper is created per view and released in onDestroyView.
        bindToView(scrollEvents.subscribe(event -> translateHeader(background, event)));

        // take(1) builds the content view only once per view, from the first series available. A
        // later series only updates the header, through createHeader's own subscription.
        bindToView(series
                .take(1)
                .subscribe(result -> addContent(view, gridConfig, result)));

        return view;
    }

    private void showSeriesNotFound(@SuppressWarnings("unused") Throwable throwable) {
        Toast.makeText(getActivity(), "Sarjaa ei löytynyt", Toast.LENGTH_SHORT).show();
        getActivity().finish();
    }

    private Observable<List<Component>> observeSeriesItems(final Series series) {
        return fetchSeriesItems(series, getActivity());
    }

    private Observable<List<LoaderFactory.DataLoader>> combineLoaders(final List<Component> items,
                                                                      final Series series) {
        return createLoaders(series, items);
    }

    private static void translateHeader(final ImageView backgroundImageView, final ScrollEvent scrollEvent) {
        //noinspection SuspiciousNameCombination
        backgroundImageView.setTranslationY(-scrollEvent.top);
    }

    private void addContent(final ViewGroup container, final GridConfig gridConfig, final Series series) {
        // Series that have a component list get vertically stacked horizontal rows. All others get
        // a single grid with a tab or spinner selector.
        final View contentView = series.hasComponentList() ? createComponentList(container) : createGridView(container, gridConfig.columns);
        container.addView(contentView);
    }

    private static String getSeriesTitle(final Series series) {
        return series.title;
    }

    public Observable<String> observeSeriesTitle() {
        // Waits for the first series, emits its title and completes. Later series are not
        // reported.
        return series.take(1).map(SeriesFragment::getSeriesTitle);
    }

    private View createComponentList(final ViewGroup container) {
        final ViewGroup view = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_series_component_list, container, false);
        final ObservableScrollView scrollView = (ObservableScrollView) view;
        final ViewGroup components = (ViewGroup) view.findViewById(R.id.items);

        // The scroll view's events are piped straight into the fragment subjects. In this mode no
        // threshold logic is applied, unlike the grid listener.
        bindToView(scrollView.getScrollEvents().subscribe(scrollEvents));
        bindToView(scrollView.getTouchEvents().subscribe(touchEvents));

        final View header = createHeader(components);
        components.addView(header);

        // Every loader list rebuilds all rows. switchMap unsubscribes the previous emitPairs call,
        // which also unsubscribes the adapters it created.
        bindToView(loaders
                .switchMap(this::createPairs)
                .subscribe(dataLoaderRowAdapterPairs -> populateRows(components, dataLoaderRowAdapterPairs)));

        return view;
    }

    /**
     * Rebuilds the rows in place. Child 0 is the header that createComponentList added before
     * subscribing, so it is kept and everything after it is removed. A sentinel pair adds one
     * load-more view. Any other pair adds a row with the loader's label and a horizontal, snapping
     * RecyclerView backed by the pair's adapter.
     */
    private void populateRows(final ViewGroup container, final List<Pair<LoaderFactory.DataLoader, BaseRowAdapter<?>>> pairs) {
        final int viewCount = container.getChildCount();
        // Only the header is present on the first call. With 4 children, views 1 to 3 are removed.
        if (viewCount > 1) {
            container.removeViews(1, viewCount - 1);
        }
        final LayoutInflater inflater = LayoutInflater.from(container.getContext());
        for (final Pair<LoaderFactory.DataLoader, BaseRowAdapter<?>> pair : pairs) {
            if (pair == LOAD_MORE_PAIR) {
                final View loadMoreView = inflater.inflate(R.layout.load_more, container, false);
                container.addView(loadMoreView);
            } else {
                final View row = inflater.inflate(R.layout.component_row, container, false);
                final Button label = (Button) row.findViewById(R.id.label);
                label.setText(pair.first.label);
                label.setVisibility(View.VISIBLE);
                // The label is a Button used as a title. It is disabled, so it does not respond to
                // taps.
                label.setEnabled(false);

                final RecyclerView view = (RecyclerView) row.findViewById(R.id.thumbnail_list);
                view.setHasFixedSize(false);
                // Each row gets its own snap helper and layout manager; one instance of either
                // cannot be shared between RecyclerViews.
                new ScrollSnapHelper().attachToRecyclerView(view);
                view.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                view.setAdapter(pair.second);
                container.addView(row);
            }
        }
    }

    /**
     * Builds the grid. One SeriesAdapter is reused, and its delegate is swapped when the loader
     * list or selected tab changes. The header is created once and handed to every delegate
     * adapter via setHeader, so it stays at position 0 whichever tab is shown.
     */
    private View createGridView(final ViewGroup container, final int spanCount) {
        final boolean singleColumn = spanCount == 1;
        final RecyclerView gridView = (RecyclerView) LayoutInflater.from(container.getContext())
                .inflate(R.layout.fragment_series_grid, container, false);
        gridView.setHasFixedSize(false);

        final int scrollThreshold = getResources().getDimensionPixelOffset(R.dimen.promo_actionbar_scroll_threshold);
        gridView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Last computed offset, per grid instance. It is needed to keep counting from the
            // threshold once the header leaves the screen.
            private int scrollY = 0;

            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                final int previous = scrollY;
                final RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(0);
                if (holder != null) {
                    // item 0 is the header, so its top tells how far the grid has scrolled
                    scrollY = -holder.itemView.getTop() + recyclerView.getPaddingTop();
                } else {
                    // header is out of view, keep the scroll at least at the threshold
                    scrollY = Math.max(scrollThreshold, scrollY + dy);
                }
                // previous is sent together with the new value so subscribers can tell the scroll
                // direction. For example, a header top of -120 with top padding 40 gives scrollY
                // 160.
                scrollEvents.onNext(new ScrollEvent(0, scrollY, 0, previous));

                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // The touch is only forwarded to the subject. dispatchTouch returns false, so the
        // RecyclerView still handles the gesture itself.
        gridView.setOnTouchListener(this::dispatchTouch);

        final SeriesAdapter adapter = new SeriesAdapter();
        gridView.setAdapter(adapter);

        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount);
        // Header and footer positions span every column, and ordinary items take one cell. Before
        // any delegate is set, each position takes one cell.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                final ItemAdapter delegate = adapter.delegate;
                return delegate != null ? (delegate.isHeader(position) || delegate.isFooter(position)) ? spanCount : 1 : 1;
            }
        });

        gridView.setLayoutManager(layoutManager);

        final ViewGroup header = createHeader(gridView);
        // A single-column grid keeps the layout's own padding. With several columns, the grid gets
        // side and bottom padding, and the header's negative margins cancel the side padding so
        // the header still spans the full width.
        if (!singleColumn) {
            // offset the header margins by the grid's side padding
            final int padding = getResources().getDimensionPixelSize(R.dimen.horizontal_padding_minus_card_spacing_half);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) header.getLayoutParams();
            //noinspection SuspiciousNameCombination
            params.leftMargin = params.rightMargin = -padding;
            header.setLayoutParams(params);

            gridView.setPadding(padding,
                    gridView.getPaddingTop(),
                    padding,
                    padding);
        }

        // Each loader list creates a new selector from the loader labels. switchMap unsubscribes
        // the old one, which removes its view and listeners before the new one is added.
        bindToView(loaders
                .map(SeriesFragment::getLoaderTitles)
                .switchMap(list -> observeSelector(header, list))
                .subscribe(SeriesFragment::log));

        // Whenever the adapters or the selected tab change, the grid delegate is swapped.
        // combineLatest waits until createAdapters has emitted, so the delegate is never set from
        // an empty list.
        bindToView(Observable
                .combineLatest(
                        loaders.switchMap(list -> observeRowAdapters(header, singleColumn, list)),
                        selectedTab,
                        Pair::create)
                .subscribe(pair -> updateAdapter(adapter, pair)));

        return gridView;
    }

    private boolean dispatchTouch(View v, MotionEvent event) {
        touchEvents.onNext(event);
        // Returning false leaves the event unconsumed, so scrolling and clicks still reach the
        // grid.
        return false;
    }

    private static String getLoaderTitle(LoaderFactory.DataLoader loader) {
        return loader.label;
    }

    private static List getLoaderTitles(List<LoaderFactory.DataLoader> list) {
        return CollectionUtils.map(list, SeriesFragment::getLoaderTitle);
    }

    private Observable<String> observeSelector(ViewGroup container, List list) {
        return addSelector(container, list);
    }

    private static void log(String message) {
        AppLog.debug(TAG, message);
    }

    private Observable<List<BaseRowAdapter<?>>> observeRowAdapters(ViewGroup header, boolean singleColumn, List<LoaderFactory.DataLoader> loaders) {
        return createAdapters(loaders, header, singleColumn);
    }

    private static void updateAdapter(SeriesAdapter adapter, Pair<List<BaseRowAdapter<?>>, Integer> pair) {
        // The tab index is clamped to the last adapter. For example, tab 3 with 2 adapters selects
        // index 1. The list is never empty, because emitAdapters always adds a loading, loader or
        // empty adapter.
        adapter.setDelegate(pair.first.get(Math.min(pair.second, pair.first.size() - 1)));
    }

    /**
     * Inflates the series header and keeps it updated. Every series emission rebinds text, image
     * and badge, and every change of topPadding is applied to its top padding. Both subscriptions
     * last as long as the view.
     */
    private ViewGroup createHeader(final ViewGroup container) {
        final ViewGroup header = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(R.layout.series_header, container, false);

        final ImageView thumbnailImage = (ImageView) header.findViewById(R.id.thumbnail_image);
        final ImageView premiumIcon = (ImageView) header.findViewById(R.id.ruutuplus_icon);

        final View textContainer = header.findViewById(R.id.text_container);
        final TextView descriptionView = (TextView) header.findViewById(R.id.description);
        // The maxLines from the layout is captured before configureShowMore can change it. It is
        // the collapsed line count used when there is no text_container.
        final int newMaxLines = descriptionView.getMaxLines();
        ImageButton showMoreView = (ImageButton) header.findViewById(R.id.show_more);
        bindToView(series.subscribe(result -> bindHeader(textContainer, descriptionView, showMoreView, newMaxLines, thumbnailImage, premiumIcon, header, result)));

        // distinctUntilChanged skips repeated values, so setting the same padding again does not
        // request a new layout.
        bindToView(topPadding
                .distinctUntilChanged()
                .subscribe(padding -> applyTopPadding(header, padding)));

        return header;
    }

    private void bindHeader(View textContainer, TextView descriptionView, ImageButton showMoreView, int newMaxLines, ImageView thumbnailImage, ImageView premiumIcon, final ViewGroup header, final Series series) {
        configureShowMore(textContainer, descriptionView, showMoreView, series, newMaxLines);
        loadImages(thumbnailImage, series.images);
        premiumIcon.setVisibility(series.isPremium() ? View.VISIBLE : View.GONE);
        premiumIcon.setImageResource(series.isSports()
                ? R.drawable.logo_ruutu_sports
                : R.drawable.logo_ruutu_entertainment);
        // The parallax height depends on the header's laid-out size, so it waits for the next
        // layout pass. The listener removes itself right away, so it runs once per bindHeader
        // call.
        header.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
                header.removeOnLayoutChangeListener(this);

                if (backgroundParallax != null) {
                    // The background is taller than the header by promo_background_oversize, so
                    // moving it up on scroll does not reveal its lower edge. The null check covers
                    // a layout pass after onDestroyView.
                    backgroundParallax.setHeight(bottom + getResources().getDimensionPixelSize(R.dimen.promo_background_oversize));
                    backgroundParallax.setImages(series.images);
                }
            }
        });
    }

    private static void applyTopPadding(final ViewGroup view, final int padding) {
        view.setPadding(view.getPaddingLeft(),
                padding,
                view.getPaddingRight(),
                view.getPaddingBottom());
    }

    private Observable<String> addSelector(final ViewGroup container, final List<String> list) {
        AppLog.debug(TAG, "addSelector " + list);
        return Observable.create(s -> emitSelector(list, container, s));
    }

    /**
     * Builds the selector for the loader labels and adds it to the header. No labels means no
     * selector. One label gets a plain label view. Several get a Spinner or a TabLayout, chosen by
     * the useSeriesSpinner UI setting. Each choice writes its index into selectedTab. Teardown
     * actions are added to the subscriber, so the next loader list or view unbinding removes the
     * view and listeners.
     */
    private void emitSelector(List list, ViewGroup container, Subscriber s) {
        final boolean spinner = RuutuApplication.services.settings().uiSettings().useSeriesSpinner();
        final View selector;
        if (list.isEmpty()) {
            selector = null;
        } else if (list.size() == 1) {
            selector = getActivity().getLayoutInflater().inflate(spinner ? R.layout.series_spinner_label : R.layout.series_tabs_label, container, false);
            final TextView labelView = (TextView) selector.findViewById(R.id.label);
            labelView.setText((CharSequence) list.get(0));
        } else if (spinner) {
            selector = getActivity().getLayoutInflater().inflate(R.layout.series_spinner, container, false);
            final Spinner spinnerView = (Spinner) selector.findViewById(R.id.selector);

            final ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getActivity(), R.layout.series_spinner_item, list);
            spinnerAdapter.setDropDownViewResource(R.layout.series_spinner_item_dropdown);
            spinnerView.setAdapter(spinnerAdapter);
            // Tints the spinner's background drawable with the font_white color so it stays
            // visible on the header.
            spinnerView.getBackground().setColorFilter(getResources().getColor(R.color.font_white), PorterDuff.Mode.SRC_IN);

            spinnerView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    AppLog.debug(TAG, "onItemSelected " + position);
                    selectedTab.onNext(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // do nothing
                }
            });

            // Restores the earlier choice, for example after rotation, when the new list still has
            // that many entries. Otherwise the spinner keeps its default first entry and its
            // listener reports that.
            final int selectedTabIndex = selectedTab.getValue();
            if (spinnerView.getCount() > selectedTabIndex) {
                spinnerView.setSelection(selectedTabIndex);
            }

            // The listener is cleared on unsubscribe so a removed spinner can no longer write into
            // selectedTab.
            s.add(Subscriptions.create(() -> clearSpinnerListener(spinnerView)));
        } else {
            selector = getActivity().getLayoutInflater().inflate(R.layout.series_tabs, container, false);
            final TabLayout tabs = (TabLayout) selector.findViewById(R.id.tabs);

            final TabLayout.b_2 tabListener = new TabLayout.b_2() {
                @Override
                public void a(TabLayout.e tab) {
                    final int tabIndex = tabs.getSelectedTabPosition();
                    AppLog.debug(TAG, "onTabSelected " + tabIndex);
                    selectedTab.onNext(tabIndex);
                }

                @Override
                public void b(TabLayout.e tab) {
                    // do nothing
                }

                @Override
                public void c(TabLayout.e tab) {
                    // do nothing
                }
            };

            // The index is read before tabs are added, so the restore step in the layout callback
            // uses the value from when the selector was built.
            final int selectedTabIndex = selectedTab.getValue();
            //noinspection Convert2streamapi
            for (String aList : (List<String>) list) {
                tabs.a(tabs.a().a(aList));
            }

            // Runs once, on the first layout of the tab strip. The step for the saved index is
            // done only when that many tabs exist, and the tab listener is registered only after
            // it.
            final View.OnLayoutChangeListener listener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
                    tabs.removeOnLayoutChangeListener(this);

                    final int tabCount = tabs.getTabCount();
                    if (tabCount > selectedTabIndex) {
                        tabs.a(selectedTabIndex).e();
                    }

                    tabs.a(tabListener);
                }
            };
            tabs.addOnLayoutChangeListener(listener);
            // Removes the layout callback, in case the strip never laid out, and the tab listener.
            s.add(Subscriptions.create(() -> removeTabListeners(tabs, listener, tabListener)));
        }

        // The selector is appended after the header's existing children, and removed again when
        // this subscription ends.
        if (selector != null) {
            container.addView(selector);
            s.add(Subscriptions.create(() -> removeSelectorView(container, selector)));
        }

        // The emitted text is only logged by the subscriber in createGridView.
        s.onNext(selector == null ? "no selector" : "selector added");
    }

    private static void clearSpinnerListener(Spinner spinnerView) {
        spinnerView.setOnItemSelectedListener(null);
    }

    private static void removeTabListeners(TabLayout tabs, View.OnLayoutChangeListener listener, TabLayout.b_2 tabListener) {
        tabs.removeOnLayoutChangeListener(listener);
        tabs.b(tabListener);
    }

    private static void removeSelectorView(ViewGroup container, View selector) {
        container.removeView(selector);
    }

    /**
     * Collapses long descriptions behind a toggle button, and the layout decides how. If it has a
     * text_container, the text is clipped to whatever fits in the container's height. If not, it
     * is clipped to the layout's maxLines. In both modes the decision waits for a layout pass,
     * because line counts and heights are only known after measuring.
     */
    private void configureShowMore(final View textContainer,
                                   final TextView descriptionView,
                                   final ImageButton showMoreView,
                                   final Series series,
                                   final int newMaxLines) {
        // Container mode: the container first fills its parent and the button is removed from
        // below the description. After layout, the container's height shows how much text fits.
        if (textContainer != null) {
            AppLog.debug(TAG, "configureShowMore");

            setViewHeight(textContainer, ViewGroup.LayoutParams.MATCH_PARENT);
            showMoreView.setVisibility(View.INVISIBLE);
            // Id 0 removes the BELOW rule, so the button no longer takes space under the full text
            // while it is measured.
            setBelowId(showMoreView, 0);

            descriptionView.setText(series.description);

            descriptionView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
                    descriptionView.removeOnLayoutChangeListener(this);
                    final int containerHeight = textContainer.getHeight();
                    final int descriptionHeight = descriptionView.getHeight();
                    final int showMoreHeight = showMoreView.getHeight();

                    AppLog.debug(TAG, "configureShowMore containerHeight " + containerHeight + " descriptionHeight " + descriptionHeight + " showMoreHeight " + showMoreHeight);

                    // Text shorter than the container needs no toggle, so the button is GONE and
                    // takes no space.
                    if (descriptionHeight < containerHeight) {
                        showMoreView.setVisibility(View.GONE);
                    } else {
                        // Leaves room for the button inside the visible height. For example, a 300
                        // px description with a 48 px button gives 252 px. With 40 px lines that
                        // falls in line index 6, so 6 lines stay visible.
                        final int visibleHeight = descriptionHeight - showMoreHeight;
                        final int lastVisibleLine = descriptionView.getLayout().getLineForVertical(visibleHeight);

                        AppLog.debug(TAG, "configureShowMore lastVisibleLine " + lastVisibleLine);

                        showMoreView.setOnClickListener(v1 -> toggleMaxLines(descriptionView, showMoreView, textContainer, lastVisibleLine, v1));

                        // getLineForVertical returns a zero-based index, so using it as maxLines
                        // shows every line above the one that would be cut by the button.
                        descriptionView.setMaxLines(lastVisibleLine);
                        setBelowId(showMoreView, descriptionView.getId());

                        showMoreView.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
                        showMoreView.setVisibility(View.VISIBLE);
                    }
                }

                // Switches between the full text with the container wrapping it and the clipped
                // text with the container back at parent height. The arrow icon changes to match.
                private void toggleMaxLines(final TextView descriptionView, final ImageButton showMoreView, final View containerView, final int lastLine, final View view) {
                    if (descriptionView.getMaxLines() < Integer.MAX_VALUE) {
                        descriptionView.setMaxLines(Integer.MAX_VALUE);

                        showMoreView.setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp);

                        setViewHeight(containerView, ViewGroup.LayoutParams.WRAP_CONTENT);
                    } else {
                        descriptionView.setMaxLines(lastLine);

                        showMoreView.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);

                        setViewHeight(containerView, ViewGroup.LayoutParams.MATCH_PARENT);
                    }
                }
            });
        } else {
            // Line-count mode: the limit is lifted first so the next layout counts every line of
            // the text.
            descriptionView.setMaxLines(Integer.MAX_VALUE);
            descriptionView.setText(series.description);

            descriptionView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
                    descriptionView.removeOnLayoutChangeListener(this);
                    final int lineCount = descriptionView.getLineCount();

                    AppLog.debug(TAG, "configureShowMore lineCount " + lineCount);

                    // A toggle is needed only when the full text has more lines than the layout's
                    // limit. For example, 7 lines against a limit of 4 collapse to 4.
                    if (lineCount > newMaxLines) {
                        showMoreView.setOnClickListener(v1 -> toggleExpanded(descriptionView, showMoreView, newMaxLines, v1));
                        // Posted rather than applied directly, so the new line limit and button
                        // visibility are set after the current layout pass.
                        descriptionView.post(() -> showCollapsed(descriptionView, newMaxLines, showMoreView));
                    } else {
                        // INVISIBLE, not GONE, so the button keeps its space and the header height
                        // does not change.
                        showMoreView.setVisibility(View.INVISIBLE);
                    }
                }

                private void toggleExpanded(final TextView view,
                                            final ImageButton buttonView,
                                            final int maxLines,
                                            final View unusedView) {
                    // Integer.MAX_VALUE means expanded. Any smaller limit counts as collapsed.
                    if (view.getMaxLines() < Integer.MAX_VALUE) {
                        view.setMaxLines(Integer.MAX_VALUE);
                        buttonView.setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp);
                    } else {
                        view.setMaxLines(maxLines);
                        buttonView.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
                    }
                }

                private void showCollapsed(final TextView descriptionView,
                                           final int newMaxLines,
                                           final ImageButton showMoreView) {
                    descriptionView.setMaxLines(newMaxLines);
                    showMoreView.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
                    showMoreView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Changes only the height of the view's current layout params and sets them again, so the
     * parent lays the view out anew.
     */
    private void setViewHeight(final View textContainer, int height) {
        final ViewGroup.LayoutParams layoutParams = textContainer.getLayoutParams();
        //noinspection SuspiciousNameCombination
        layoutParams.height = height;
        textContainer.setLayoutParams(layoutParams);
    }

    /**
     * Assumes the button's parent is a RelativeLayout, since the params cast would fail otherwise.
     * Id 0 means no anchor.
     */
    private void setBelowId(final View showMoreView, int id) {
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) showMoreView.getLayoutParams();
        if (id != 0) {
            layoutParams.addRule(RelativeLayout.BELOW, id);
        } else {
            layoutParams.removeRule(RelativeLayout.BELOW);
        }
        showMoreView.setLayoutParams(layoutParams);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Released with the view it was built on. Nulling it lets late layout callbacks in
        // bindHeader see that the view is gone.
        backgroundParallax.release();
        backgroundParallax = null;
    }

    /**
     * The factory builds loaders for the series id and components. switchMap then narrows them
     * with filterLoaders, so only the newest filtered list is kept.
     */
    private Observable<List<LoaderFactory.DataLoader>> createLoaders(Series series, List<Component> components) {
        return loaderFactory
                .create(series.id, components)
                .switchMap(LoaderFactory::filterLoaders);
    }

    private Observable<List<Pair<LoaderFactory.DataLoader, BaseRowAdapter<?>>>> createPairs(List<LoaderFactory.DataLoader> loaders) {
        return Observable.create(s -> emitPairs(loaders, s));
    }

    /**
     * Pairs each loader with a row adapter for the component-list mode. Loaders whose type has no
     * adapter are skipped. The sentinel list produces one load-more pair, so a placeholder shows
     * while loading.
     */
    private void emitPairs(List loaders, Subscriber s) {
        final ArrayList<Pair<LoaderFactory.DataLoader, BaseRowAdapter<?>>> pairs = new ArrayList<>();
        if (loaders == EMPTY_LOADERS) {
            pairs.add(LOAD_MORE_PAIR);
        } else {
            for (LoaderFactory.DataLoader loader : (List<LoaderFactory.DataLoader>) loaders) {
                final BaseRowAdapter<?> adapter = createAdapter(loader, false);

                if (adapter != null) {
                    // The adapter is tied to this subscriber, so it is unsubscribed when the rows
                    // are rebuilt for a new loader list.
                    s.add(adapter);
                    pairs.add(Pair.create(loader, adapter));
                }
            }
        }

        s.onNext(pairs);
    }

    private Observable<List<BaseRowAdapter<?>>> createAdapters(List<LoaderFactory.DataLoader> loaders, View header, boolean singleColumn) {
        return Observable.create(s -> emitAdapters(loaders, singleColumn, header, s));
    }

    /**
     * Builds one grid adapter per loader, in loader order, so index i matches the i-th selector
     * label as long as every loader has a supported type. Each adapter is started, given the
     * shared header and tied to the subscriber. The sentinel gives a loading adapter, and a real
     * list with no supported loaders gives an EmptyAdapter.
     */
    private void emitAdapters(List loaders, boolean singleColumn, View header, Subscriber s) {
        final List<BaseRowAdapter<?>> adapters = new ArrayList<>();

        if (loaders == EMPTY_LOADERS) {
            final LoadingAdapter adapter1 = new LoadingAdapter(getActivity(), singleColumn, R.layout.load_more);
            adapter1.start();
            adapter1.setHeader(header, R.layout.series_header);
            s.add(adapter1);
            adapters.add(adapter1);
        } else {
            for (LoaderFactory.DataLoader loader : (List<LoaderFactory.DataLoader>) loaders) {
                final BaseRowAdapter<?> adapter = createAdapter(loader, singleColumn);

                if (adapter != null) {
                    adapter.start();
                    adapter.setHeader(header, R.layout.series_header);
                    s.add(adapter);
                    adapters.add(adapter);
                }
            }

            // A list with no supported loaders still gets a header-only adapter, so the grid
            // always has a delegate and updateAdapter always has an entry to pick.
            if (adapters.isEmpty()) {
                final EmptyAdapter adapter = new EmptyAdapter(getActivity(), singleColumn);
                adapter.start();
                adapter.setHeader(header, R.layout.series_header);
                s.add(adapter);
                adapters.add(adapter);
            }
        }

        s.onNext(adapters);
    }

    /**
     * Chooses the adapter class from the component type. The three supported types share the
     * load_more layout and the loader's content as a LoaderSource, with the component title as the
     * label.
     */
    private BaseRowAdapter<?> createAdapter(LoaderFactory.DataLoader loader, boolean singleColumn) {
        if (loader.component.type == Component.ItemType.stream_cards) {
            return new StreamAdapter(getActivity(), R.layout.load_more, (LoaderSource) loader.content, singleColumn, false, loader.component.title, null);
        } else if (loader.component.type == Component.ItemType.episode_thumbnails_by_season) {
            return new EpisodeThumbnailsAdapter(getActivity(), R.layout.load_more, (LoaderSource) loader.content, singleColumn, loader.component.title, null);
        } else if (loader.component.type == Component.ItemType.video_cards) {
            return new VideoCardAdapter(getActivity(), R.layout.load_more, (LoaderSource) loader.content, singleColumn, false, loader.component.title, null);
        }
        // Any other component type gets no adapter, and both callers skip it.
        return null;
    }

    /**
     * Loads the image for the given URL map into the view. An IllegalArgumentException from the
     * load chain is reported to the ErrorBus instead of being thrown, and the view keeps its
     * current content.
     */
    protected void loadImages(ImageView imageView, Map<GridConfig, String> imageUrls) {
        try {
            e_2.a(this)
                    .f()
                    .a(new ImageUrlModel(imageUrls))
                    .a(ImageOptions.defaults())
                    .a(imageView);
        } catch (IllegalArgumentException e) {
            ErrorBus.instance.errors().onNext(new AppEvent2("setImageUrls", e));
        }
    }

    private static Observable<List<Component>> fetchSeriesItems(final Series series, final Context context) {
        // The page fetched depends on the series type: 166 for series with a component list, 160
        // for the rest.
        final int id = series.hasComponentList() ? 166 : 160;

        // The raw page request is retried through RetryWithDelay(3, 1000) before it is parsed.
        // Only an error that survives the retries reaches the subscriber in onCreateView.
        return RuutuApplication.services.componentParser()
                .parse(RuutuApplication.services.api().fetchPage(id).retryWhen(new RetryWithDelay(3, 1000)), context);
    }

    /**
     * Can be called at any time. The BehaviorSubject keeps the value, so headers created later
     * still apply it.
     */
    public void setTopPadding(int padding) {
        topPadding.onNext(padding);
    }

    /**
     * Used with switchMap to flatten an Observable of Observables, keeping only the newest inner
     * stream.
     */
    private static <T> Observable<T> identity(Observable<T> a) {
        return a;
    }

    /**
     * Grid adapter that forwards every call to an ItemAdapter that can be swapped. Before a
     * delegate is set, it reports zero items and view type 0. Change notifications from the
     * current delegate are passed on through dataObserver, so the RecyclerView sees them as coming
     * from this adapter.
     */
    private static class SeriesAdapter extends RecyclerView.Adapter {

        private ItemAdapter delegate;
        /**
         * Only one delegate is registered at a time. setDelegate unregisters it from the old
         * delegate before registering it with the new one.
         */
        private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(final int positionStart, final int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(final int positionStart, final int itemCount, final Object payload) {
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(final int positionStart, final int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(final int positionStart, final int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyItemMoved(fromPosition, toPosition);
            }
        };

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            bindViewHolder((SeriesAdapter.ViewHolder) holder, position);
        }

        @Override
        public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            return createDelegateHolder(parent, viewType);
        }

        @Override
        public void onViewAttachedToWindow(final RecyclerView.ViewHolder holder) {
            attachViewHolder((SeriesAdapter.ViewHolder) holder);
        }

        @Override
        public void onViewRecycled(final RecyclerView.ViewHolder holder) {
            recycleViewHolder((SeriesAdapter.ViewHolder) holder);
        }

        @Override
        public int getItemViewType(final int position) {
            return delegate != null ? delegate.getItemViewType(position) : 0;
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            final ItemAdapter.ItemViewHolder delegateHolder;

            public ViewHolder(ItemAdapter.ItemViewHolder delegateHolder) {
                super(delegateHolder.itemView);
                this.delegateHolder = delegateHolder;
            }
        }

        public ViewHolder createDelegateHolder(ViewGroup viewGroup, int viewType) {
            // Returns null without a delegate, but then getItemCount is 0, so the RecyclerView
            // asks for no holders.
            return delegate != null ? new ViewHolder(delegate.createItemViewHolder(viewGroup, viewType)) : null;
        }

        public void bindViewHolder(ViewHolder holder, int position) {
            if (delegate != null) {
                delegate.bindItemViewHolder(holder.delegateHolder, position);
            }
        }

        public void recycleViewHolder(ViewHolder holder) {
            if (delegate != null) {
                delegate.recycleItemViewHolder(holder.delegateHolder);
            }
        }

        public void attachViewHolder(ViewHolder holder) {
            if (delegate != null) {
                delegate.attachItemViewHolder(holder.delegateHolder);
            }
        }

        @Override
        public int getItemCount() {
            return delegate != null ? delegate.getItemCount() : 0;
        }

        /**
         * Swaps the delegate and sends range notifications instead of a full reset, keeping the
         * header at position 0 in place. For example, going from 10 to 6 items marks positions 1
         * to 5 changed and removes 4 from position 6. Going from 3 to 8 marks 1 to 2 changed and
         * inserts 5 at position 3. adapter must be non-null.
         */
        public void setDelegate(ItemAdapter adapter) {
            final ItemAdapter olddelegate = delegate;
            delegate = adapter;

            // The first delegate needs a full refresh, because there was no earlier content to
            // compare with.
            if (olddelegate == null) {
                notifyDataSetChanged();
            } else {
                olddelegate.unregisterAdapterDataObserver(dataObserver);

                final int oldItemCount = olddelegate.getItemCount();
                final int newItemCount = adapter.getItemCount();
                final int overlappingItemCount = Math.min(oldItemCount, newItemCount);
                final int itemCountDecrease = oldItemCount - newItemCount;
                final int itemCountIncrease = newItemCount - oldItemCount;

                // ignore position 0, it must always be a header
                // update all overlapping items
                if (overlappingItemCount > 1) {
                    notifyItemRangeChanged(1, overlappingItemCount - 1);
                }
                // remove items if old item count was greater than new item count
                if (itemCountDecrease > 0) {
                    notifyItemRangeRemoved(overlappingItemCount, itemCountDecrease);
                } else if (itemCountIncrease > 0) {
                    notifyItemRangeInserted(overlappingItemCount, itemCountIncrease);
                }
            }

            // Registered after the counts are compared, so later changes from the new delegate are
            // forwarded and changes from the old one no longer are.
            adapter.registerAdapterDataObserver(dataObserver);
        }
    }

    /**
     * Placeholder grid adapter used while loaders are still the sentinel. Its source emits a
     * single empty result, and the load_more layout is passed through to show loading.
     */
    private static class LoadingAdapter extends BaseRowAdapter<Object> {

        public LoadingAdapter(final Context context, final boolean singleColumn, final int LOAD_MORE_ROW) {
            super(context, singleColumn, 0, 0, 0, 0, LOAD_MORE_ROW, new LoaderSource<Object>() {
                @Override
                protected Observable<Pair<List<Object>, Integer>> load() {
                    // emptyResult is emitted once, so the adapter has no rows beyond the header
                    // and its loading row.
                    return Observable.just(emptyResult());
                }
            }, null, 0, null);
        }

        @Override
        protected Subscription bind(View view, Object item) {
            return null;
        }
    }

    /**
     * Adapter with no source, used when no loader produced an adapter, so the grid shows only the
     * header.
     */
    private static class EmptyAdapter extends BaseRowAdapter<Object> {

        public EmptyAdapter(final Context context, final boolean singleColumn) {
            super(context, singleColumn, 0, 0, 0, 0, 0, null, null, 0, null);
        }

        @Override
        protected Subscription bind(View view, Object item) {
            return null;
        }
    }
}
