/*
 * Builds a vertical list of content rows from a list of Component descriptions, each row backed by
 * an adapter or row view that loads its data through a retrying feed cache. Components arrive
 * through setComponents into a BehaviorSubject. Each time the view is created, every emitted list
 * is turned into ScrollState rows by createRows. filterAndCleanup then waits for rows to finish
 * loading, drops rows without content and appends a loading marker while others are pending, and
 * renderRows replaces the child views. Header spinners and the queryParams subject feed the row
 * queries, so a new selection reloads that row, while scroll and touch events are republished for
 * the base class.
 */
package fi.pridarel.ruutu.fragment;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;

import com.thirdpresence.ruutu.R;

import fi.pridarel.analytics.tracking.Analytics2;
import fi.pridarel.common.core.rx.RetryWithDelay;
import fi.pridarel.common.core.util.helpers.CollectionUtils;
import fi.pridarel.common.core.util.helpers.DateUtils;
import fi.pridarel.common.core.util.log.AppLog;
import fi.pridarel.player2.config.GridConfig;
import fi.pridarel.ruutu.activities.AllItemsActivity;
import fi.pridarel.ruutu.adapter.ContinueWatchingAdapter;
import fi.pridarel.ruutu.adapter.GuideItem;
import fi.pridarel.ruutu.adapter.ItemAdapter;
import fi.pridarel.ruutu.adapter.ProgramRow;
import fi.pridarel.ruutu.adapter.PromoRowAdapter;
import fi.pridarel.ruutu.adapter.SeriesCardAdapter;
import fi.pridarel.ruutu.adapter.SeriesIndexAdapter;
import fi.pridarel.ruutu.adapter.SeriesRecommendedAdapter;
import fi.pridarel.ruutu.adapter.SimulcastAdapter;
import fi.pridarel.ruutu.adapter.StreamAdapter;
import fi.pridarel.ruutu.adapter.TvGuideAdapter;
import fi.pridarel.ruutu.adapter.TvGuideEntry;
import fi.pridarel.ruutu.adapter.VideoAdapter;
import fi.pridarel.ruutu.adapter.VideoCardAdapter;
import fi.pridarel.ruutu.background.BackgroundParallax;
import fi.pridarel.ruutu.loader.CardSource;
import fi.pridarel.ruutu.loader.ListSource;
import fi.pridarel.ruutu.loader.LoaderSource;
import fi.pridarel.ruutu.loader.PlaybackHistory;
import fi.pridarel.ruutu.loader.SubjectSource;
import fi.pridarel.ruutu.model.Broadcast;
import fi.pridarel.ruutu.model.Channel;
import fi.pridarel.ruutu.model.ChannelProgram;
import fi.pridarel.ruutu.model.GroupedRow;
import fi.pridarel.ruutu.model.ItemList;
import fi.pridarel.ruutu.model.ProgramItem;
import fi.pridarel.ruutu.model.Series;
import fi.pridarel.ruutu.model.component.AllItemsComponent;
import fi.pridarel.ruutu.model.component.Component;
import fi.pridarel.ruutu.model.component.DropdownItem;
import fi.pridarel.ruutu.model.component.GroupItem;
import fi.pridarel.ruutu.model.label.ActionData;
import fi.pridarel.ruutu.model.label.LabelData;
import fi.pridarel.ruutu.view.ObservableScrollView;
import fi.pridarel.ruutu.view.PromoRow;
import fi.pridarel.ruutu.view.ScrollSnapHelper;
import fi.pridarel.ruutu.view.ScrollState;
import fi.pridarel.ruutu2.RuutuApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action2;
import rx.functions.Func1;
import rx.internal.operators.OperatorThrottleFirstAndLast;
import rx.observables.GroupedObservable;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

public class ComponentsFragment extends AbstractScrollFragment {
    private static final String TAG = "ComponentsFragment";
    /**
     * Shared sentinel compared by identity. Its view is null and its status is already hasContent,
     * so filterAndCleanup treats it as loaded at once and renderRows swaps it for the load-more
     * view.
     */
    private static final ScrollState loadingRow = new ScrollState(null, Observable.just(LoaderSource.State.hasContent));

    /**
     * Starts with an empty map so that combineLatest in the label click handler, and the
     * CardSource instances, get a value before setQueryParams is ever called.
     */
    private final BehaviorSubject<HashMap<String, String>> queryParams =
            BehaviorSubject.create(new HashMap<>());
    /**
     * A BehaviorSubject replays the latest list to each new view subscription, so onCreateView
     * rebuilds the rows from the current data after the view is recreated.
     */
    private final BehaviorSubject<List<Component>> components = BehaviorSubject.create(Collections.emptyList());
    /**
     * The initial null leaves swipe-to-refresh disabled until a listener is supplied.
     */
    private final BehaviorSubject<SwipeRefreshLayout.OnRefreshListener> refreshListener =
            BehaviorSubject.create((SwipeRefreshLayout.OnRefreshListener) null);
    /**
     * The zero event gives subscribers of scrollEvents() a starting position before the user
     * scrolls.
     */
    private final BehaviorSubject<ObservableScrollView.ScrollEvent> scrollEvents =
            BehaviorSubject.create(new ObservableScrollView.ScrollEvent(0,0,0,0));
    private final PublishSubject<MotionEvent> touchEvents = PublishSubject.create();
    /**
     * Emits null on every onStart.
     */
    private final PublishSubject<Void> startSignal = PublishSubject.create();
    /**
     * Holds 0 when the first row is not a PromoRow, otherwise the promo action bar threshold in
     * pixels.
     */
    private final BehaviorSubject<Integer> scrollThreshold = BehaviorSubject.create(0);

    /**
     * Null between onDestroyView and the next onCreateView, which is why the callbacks that use it
     * check for null first.
     */
    private BackgroundParallax backgroundParallax;
    private Action0 rowsListener;

    private String source;
    private ObservableScrollView scroller;

    /**
     * Replaces the whole parameter map rather than merging, and every subscriber of queryParams
     * sees the new value.
     */
    public void setQueryParams(HashMap<String, String> newParams) {
        queryParams.onNext(newParams);
    }

    /**
     * source is assigned before the emission, so rows built for this list, and analytics events
     * fired later, read the new value.
     */
    public void setComponents(@NonNull List<Component> data, String source) {
        AppLog.debug(TAG, "setComponents " + data.size());
        this.source = source;
        this.components.onNext(data);
    }
    /**
     * Called after every render that shows real rows, but not when only the loading marker is
     * rendered.
     */
    public void setRowsListener(Action0 rowsListener) {
        this.rowsListener = rowsListener;
    }

    public void setRefreshListener(@Nullable SwipeRefreshLayout.OnRefreshListener listener) {
        refreshListener.onNext(listener);
    }

    /**
     * Returns true when it consumed the label action, which stops the label button from falling
     * back to AllItemsActivity.
     */
    private Func1<ActionData, Boolean> actionHandler;
    public void setActionHandler(Func1<ActionData, Boolean> actionHandler) {
        this.actionHandler = actionHandler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the subjects and their latest values across configuration
        // changes, so a recreated view is filled from the replayed data.
        setRetainInstance(true);

        // distinctUntilChanged compares lists with equals, so only a different component list
        // scrolls back to the top. On the first emission scroller is still null and nothing
        // happens.
        addSubscription(components.distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::scrollToTop)
        );
    }

    /**
     * The list argument is ignored. It only exists to fit the subscribe signature.
     */
    private void scrollToTop(List<Component> list) {
        if(scroller != null)
            scroller.scrollTo(0, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_components, container, false);

        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // refreshListener replays its current value, so a newly created view gets the listener, or
        // the disabled state, right away.
        addViewSubscription(refreshListener.subscribe(listener -> applyRefreshListener(swipeRefreshLayout, listener)));

        backgroundParallax = new BackgroundParallax(this, (ImageView) view.findViewById(R.id.background_image));

        final ViewGroup rows = (ViewGroup) view.findViewById(R.id.items);
        final View loadMoreView = inflater.inflate(R.layout.load_more, rows, false);
        // Rows are created on the main thread because createRows inflates views. switchMap
        // unsubscribes the previous filterAndCleanup stream when a new list arrives, and that
        // stream also holds the old rows as subscriptions.
        addViewSubscription(components
                .observeOn(AndroidSchedulers.mainThread())
                .map(data -> mapComponents(rows, data))
                .switchMap(ComponentsFragment::filterAndCleanup)
                .subscribe(loadedRows -> renderRows(swipeRefreshLayout, rows, loadMoreView, loadedRows)));

        scroller = (ObservableScrollView) view.findViewById(R.id.content_scroller);
        // Scroll and touch events are piped into fragment-level subjects, so scrollEvents() and
        // touchEvents() can hand out the same observables across view recreations.
        addViewSubscription(scroller.getScrollEvents().subscribe(scrollEvents));
        addViewSubscription(scroller.getTouchEvents().subscribe(touchEvents));

        return view;
    }

    /**
     * A null listener disables the layout, so the pull gesture is ignored rather than showing a
     * spinner that never stops.
     */
    private static void applyRefreshListener(@NonNull SwipeRefreshLayout swipeRefreshLayout, @Nullable SwipeRefreshLayout.OnRefreshListener listener) {
        swipeRefreshLayout.setEnabled(listener != null);
        swipeRefreshLayout.setOnRefreshListener(listener);
    }

    private List<ScrollState> mapComponents(@NonNull ViewGroup rows, @NonNull List<Component> data) {
        return createRows(data, rows);
    }

    /**
     * Every call clears the refresh spinner and removes all child views before re-adding, so each
     * emission fully replaces the visible rows. For example, [promoRow, videoRow, loadingRow] sets
     * the promo threshold and adds three views, with the load-more view last.
     */
    private void renderRows(SwipeRefreshLayout swipeRefreshLayout, ViewGroup rows, View loadMoreView, List<ScrollState> rowData) {
        swipeRefreshLayout.setRefreshing(false);
        rows.removeAllViews();

        // The marker alone occurs when the list holds only LOADING_MARKER, or when the first
        // finished row had no content. In that case no view is added, so the area stays empty
        // rather than showing the load-more view.
        if(rowData.size() == 1 && rowData.get(0) == loadingRow) {
            AppLog.debug(TAG, "update rows Loading components");
            backgroundParallax.clear();
            scrollThreshold.onNext(0);
        }
        else {
            AppLog.debug(TAG, "update rows " + rowData.size());

            // Only a leading PromoRow gets header-dependent parallax and a non-zero action bar
            // threshold. Every other layout resets both.
            if (rowData.isEmpty() || !(rowData.get(0) instanceof PromoRow)) {
                scrollThreshold.onNext(0);
                backgroundParallax.clear();
            }
            else {
                observeHeaderLayout(rowData.get(0).view);
                scrollThreshold.onNext(getResources().getDimensionPixelOffset(R.dimen.promo_actionbar_scroll_threshold));
            }

            // Rows keep the order produced by filterAndCleanup.
            for (ScrollState rowView : rowData) {
                if (rowView == loadingRow) {
                    rows.addView(loadMoreView);
                } else {
                    rows.addView(rowView.view);
                }
            }

            if (rowsListener != null) {
                rowsListener.call();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling these fields makes late layout or background callbacks skip their work through
        // their null checks.
        backgroundParallax.destroy();
        backgroundParallax = null;
        scroller = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Signal that the fragment has started
        startSignal.onNext(null);
    }

    @Override
    protected rx.Observable<ObservableScrollView.ScrollEvent> scrollEvents() { return scrollEvents; }

    @Override
    protected rx.Observable<MotionEvent> touchEvents() {
        return touchEvents;
    }

    /**
     * A null header sets height 0. Otherwise the height is only known after layout, so it is
     * deferred to the first layout change.
     */
    private void observeHeaderLayout(@Nullable View header) {
        if (backgroundParallax != null) {
            if (header == null) {
                backgroundParallax.setHeaderHeight(0);
            } else {
                // Wait for the header layout to get its height
                header.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // The listener is removed first, so only the first layout pass sets the
                        // height and later relayouts of the header are ignored.
                        header.removeOnLayoutChangeListener(this);

                        if (backgroundParallax != null) {
                            // Header height plus the background oversize
                            backgroundParallax.setHeaderHeight(bottom + getResources().getDimensionPixelSize(R.dimen.promo_background_oversize));
                        }
                    }
                });
            }
        }
    }

    /**
     * Called from the PromoRow background callback, which may fire after the view was destroyed,
     * hence the null check.
     */
    private void updateBackgroundMap(Map<GridConfig, String> backgrounds) {
        if (backgroundParallax != null) {
            backgroundParallax.setBackgrounds(backgrounds);
        }
    }

    /**
     * Each component yields at most one row, in input order. Components of other classes, and
     * dropdowns or program guides missing their required child, produce no row.
     */
    private List<ScrollState> createRows(List<Component> data, final ViewGroup rows) {
        List<ScrollState> createdRows = new ArrayList<>();

        for (Component item : data) {
            // Identity check against the marker constant. The marker always maps to the shared
            // loadingRow sentinel.
            if(item == Component.LOADING_MARKER) {
                createdRows.add(loadingRow);
            }
            else if(item instanceof AllItemsComponent) {
                AllItemsComponent allItems = (AllItemsComponent) item;

                // The promo row loads from the loader URL built with an empty parameter map, so it
                // ignores the dropdowns and queryParams.
                if(Component.ItemType.main_promo.equals(item.type)) {
                    createdRows.add(new PromoRow(rows,
                            map -> updateBackgroundMap((Map) map),
                            new SubjectSource<>(loadItemList(allItems.loader.getUrl(Collections.emptyMap()))),
                            allItems.position,
                            source)
                    );
                }
                else if (Component.ItemType.program_guide_v2.equals(item.type)) {
                    // The guide needs the item whose class is ChannelDataItem and whose id is
                    // channel_data. Without it the component is skipped entirely.
                    Component.ChannelDataItem channelDataItem =
                            (Component.ChannelDataItem) CollectionUtils.find(item.items, ComponentsFragment::isChannelData);

                    if(channelDataItem != null) {
                        Pair<ViewGroup, Observable<HashMap<String, Component.ListSwitchRow.ChannelData>>> builtRow =
                                createRow(rows, item.label, item.items, allItems, item.position);

                        // The schedule observable reacts to the header switches of builtRow
                        // through builtRow.second, and adds its own show-old switch to the same
                        // header.
                        Observable<List<GuideItem>> scheduleObservable = getObservable(allItems,
                                channelDataItem.groupItem, builtRow.first, builtRow.second);

                        ProgramRow liveX = new ProgramRow(
                                getActivity(),
                                new SubjectSource<>(scheduleObservable),
                                item.position,
                                source);
                        observeRow(builtRow.first, liveX, item.position);

                        createdRows.add(new ScrollState(builtRow.first, liveX));
                    }
                }
                else {
                    // Every other AllItemsComponent type gets a row whose adapter is chosen by
                    // getAdapter from the component type.
                    Pair<ViewGroup, Observable<HashMap<String, Component.ListSwitchRow.ChannelData>>> builtRow =
                            createRow(rows, item.label, item.items, allItems, item.position);


                    ItemAdapter adapter = getAdapter(allItems, builtRow.second);
                    observeRow(builtRow.first, adapter, allItems.position);

                    createdRows.add(new ScrollState(builtRow.first, adapter));
                }
            }
            else if(item instanceof DropdownItem) {
                // Only dropdown_switch is handled. The label and header switches come from the
                // dropdown itself, while loading uses its first AllItemsComponent child.
                if(Component.ItemType.dropdown_switch.equals(item.type)) {
                    ArrayList<Component> children = ((DropdownItem) item).children;
                    AllItemsComponent allItems = (AllItemsComponent) CollectionUtils.find(children, ComponentsFragment::isAllItems);

                    if(allItems != null) {
                        Pair<ViewGroup, Observable<HashMap<String, Component.ListSwitchRow.ChannelData>>> builtRow =
                                createRow(rows, item.label, item.items, allItems, item.position);

                        ItemAdapter adapter = getAdapter(allItems, builtRow.second);

                        observeRow(builtRow.first, adapter, allItems.position);
                        createdRows.add(new ScrollState(builtRow.first, adapter));
                    }
                }
            }
        }
        return createdRows;
    }

    private static Boolean isChannelData(Component.ComponentItem c) {
        // Both the class and the id must match, so a ChannelDataItem with another id is not
        // picked.
        return c instanceof Component.ChannelDataItem && c.id.equals("channel_data");
    }

    private static Boolean isAllItems(Component it) {
        return it instanceof AllItemsComponent;
    }

    /**
     * Emit the rows that have content once they have loaded
     */
    public static Observable<List<ScrollState>> filterAndCleanup(List<ScrollState> allRows) {
        AppLog.debug(TAG, "filterAndCleanup " + allRows.size());

        // Every row is added to the subscriber, so unsubscribing, for example when switchMap gets
        // a new component list, releases all rows of the old list.
        return rx.Observable.create(subscriber -> {
            // An empty list is emitted once, so renderRows clears the views and still calls the
            // rows listener.
            if(allRows.isEmpty()) {
                subscriber.onNext(allRows);
                subscriber.onCompleted();
            }
            else {
                List<rx.Observable<ScrollState>> trackedRows = new ArrayList<>();

                for(ScrollState row : allRows) {
                    subscriber.add(row);
                    // Each row's status is reduced to its first non-loading state, then mapped to
                    // the row itself, or to null when that state is not hasContent.
                    trackedRows.add(row.status.filter(ComponentsFragment::isLoaded).take(1).map(loadingState -> ComponentsFragment.toLoadedRow(row, loadingState)));
                }

                // concat emits the tracked rows strictly in list order, so the scanned list always
                // matches a prefix of allRows. OperatorThrottleFirstAndLast passes the first
                // change of a burst and the last one within 200 ms, which keeps renderRows from
                // rebuilding for every row.
                subscriber.add(rx.Observable.concat(trackedRows)
                        .scan(new ArrayList<ScrollState>(), ComponentsFragment::addRow) // Create list of loaded rows
                        .filter(ComponentsFragment::hasRows) // Wait until at least one row is loaded
                        .lift(new OperatorThrottleFirstAndLast<>(
                                200, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())) // Throttle rapid changes
                        .map(visibleRows -> ComponentsFragment.filterRows(allRows, visibleRows)) // Drop rows without content
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(subscriber::onNext));
            }
        });
    }

    /**
     * Test that row has finished loading
     * @param it LoaderSource state
     */
    private static Boolean isLoaded(LoaderSource.State it) {
        // Any state other than loading counts as finished. Rows that end without content are still
        // counted here and are then dropped by toLoadedRow.
        return it != LoaderSource.State.loading;
    }

    /**
     * Map ScrollState row to row or null if it has no content
     * @param it LoaderSource status
     */
    @Nullable
    private static ScrollState toLoadedRow(ScrollState row, LoaderSource.State it) {
        // A null placeholder keeps the count of finished rows right while marking the row as one
        // to hide.
        return it != LoaderSource.State.hasContent ? null : row;
    }

    /**
     * Accumulates rows for the scan step
     */
    private static ArrayList<ScrollState> addRow(ArrayList<ScrollState> previous, ScrollState item) {
        // The same list instance is mutated and returned, so each scan emission is the growing
        // accumulator.
        previous.add(item);
        return previous;
    }

    /**
     * Delay until at least one row is ready
     */
    private static Boolean hasRows(ArrayList<ScrollState> visibleRows) {
        // Only the completely empty list is held back. A list such as [null] passes, which with
        // rows still pending renders just the loading marker.
        return !visibleRows.isEmpty();
    }

    /**
     * Filter empty rows (loading)
     */
    private static Boolean isNotNull(ScrollState r) { return r != null; }

    /**
     * Drop rows without content.
     *
     * @param allRows all created rows
     * @param visibleRows List of currently loaded rows
     * @return Rows that have content, followed by the loading marker while rows are still loading
     */
    private static ArrayList<ScrollState> filterRows(List<ScrollState> allRows, ArrayList<ScrollState> visibleRows) {
        // For example, with four rows and visibleRows [A, null, C], the nulls are removed to give
        // [A, C], and since 3 < 4 the loading marker is appended, giving [A, C, loadingRow].
        ArrayList<ScrollState> filteredRows = CollectionUtils.filter(visibleRows, ComponentsFragment::isNotNull);

        AppLog.debug(TAG, "filterAndCleanup " + visibleRows.size() + "/" + allRows.size() + " loaded " + filteredRows.size() + " visible");

        // Put loading marker on bottom if all rows have not been loaded
        if(visibleRows.size() < allRows.size()) {
            filteredRows.add(loadingRow);
        }

        return filteredRows;
    }

    /**
     * Builds the row view, adds a spinner to the header for each ListSwitchRow item, and sets up
     * the label button. It returns the row together with an observable map from switch item id to
     * the selected option.
     */
    private Pair<ViewGroup, Observable<HashMap<String, Component.ListSwitchRow.ChannelData>>>
        createRow(ViewGroup rows, LabelData label, ArrayList<Component.ComponentItem> items,
                  AllItemsComponent allItems, int position) {


        LayoutInflater inflater = getActivity().getLayoutInflater();

        ViewGroup row = (ViewGroup) inflater.inflate(R.layout.component_row, rows, false);
        List<Observable<Map<String, Component.ListSwitchRow.ChannelData>>> dropdownList = new ArrayList<>();
        ViewGroup rowHeader = (ViewGroup) row.findViewById(R.id.group_header_container);

        for(Component.ComponentItem item : items) {
            if (item instanceof Component.ListSwitchRow) {
                View container = inflater.inflate(R.layout.component_row_switch, rowHeader, false);
                Spinner spinner = (Spinner) container.findViewById(R.id.selector);
                rowHeader.addView(container);

                List<Component.ListSwitchRow.ChannelData> channels = ((Component.ListSwitchRow) item).options;
                // channels.get(0) requires at least one option. Starting from the first option
                // lets combineLatest emit before the user touches the spinner.
                BehaviorSubject<Component.ListSwitchRow.ChannelData> selected = BehaviorSubject.create(channels.get(0));
                // distinctUntilChanged stops a re-selection of the current option from triggering
                // another reload.
                dropdownList.add(selected.distinctUntilChanged().map(it -> toDropdownEntry(item, it) ));

                List<String> spinnerItems = CollectionUtils.map(channels, ComponentsFragment::channelTitle);
                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getActivity(), R.layout.component_row_switch_item, spinnerItems);
                spinnerAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
                spinner.setAdapter(spinnerAdapter);
                // Tints the spinner arrow with the light font color.
                spinner.getBackground().setColorFilter(getResources().getColor(R.color.font_light), PorterDuff.Mode.SRC_IN);

                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        selected.onNext(channels.get(pos));
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                        // Clearing the selection falls back to the first option, matching the
                        // subject's initial value.
                        selected.onNext(channels.get(0));
                    }
                });

                // Only the first option flagged as selected is applied. If none is flagged, the
                // spinner stays on index 0.
                for(int i = 0, ii = channels.size(); i < ii; i++) {
                    if(channels.get(i).selected) {
                        spinner.setSelection(i);
                        break;
                    }
                }
            }
        }

        // With no switches a single empty map is emitted. Otherwise combineLatest merges the
        // per-switch maps every time any selection changes, since each subject already holds a
        // value.
        Observable<HashMap<String, Component.ListSwitchRow.ChannelData>> dropdownMap =
                dropdownList.isEmpty() ? Observable.just(new HashMap<>(0)) : Observable.combineLatest(dropdownList, ComponentsFragment::mergeMaps);

        if (label != null) {
            final Button labelButton = (Button) row.findViewById(R.id.label);
            ImageView labelChevron = (ImageView) row.findViewById(R.id.label_chevron);

            // jaa is true when AllItemsActivity lists this component type. The button becomes
            // clickable when there is a label action or jaa is true.
            boolean jaa = AllItemsActivity.supportedItemTypes.contains(allItems.type);

            boolean good = label.action != null || jaa;


            labelButton.setText(label.toString());
            labelButton.setEnabled(good);
            labelButton.setVisibility(View.VISIBLE);
            labelChevron.setVisibility(good ? View.VISIBLE : View.GONE);

            if(good) {
                labelButton.setOnClickListener(v -> {
                    AppLog.debug(TAG, "labelButton clicked");
                    // On each click, the latest dropdown selection and query parameters are paired
                    // and handed to the handler below.
                    CollectionUtils.subscribeOnce(Observable.combineLatest(dropdownMap, queryParams, Pair::create),
                            it -> {
                                // The analytics event is sent before dispatch, so it is recorded
                                // whether the action handler or AllItemsActivity handles the
                                // click.
                                Analytics2.INSTANCE.trackEvent(source, position, label.toString(), RuutuApplication.session.getState());

                                // The action handler takes priority. The code falls through to
                                // AllItemsActivity when there is no action, no handler, or the
                                // handler returns false.
                                if(label.action != null && actionHandler != null && actionHandler.call(label.action)) {
                                    AppLog.debug(TAG, "labelButton handled by actionHandler");
                                    return;
                                }

                                if(jaa) {
                                    AppLog.debug(TAG, "labelButton open AllItemsActivity");
                                    Intent intent = new Intent(getActivity(), AllItemsActivity.class);
                                    // The extra carries the label, the header items, the selected
                                    // dropdown map, the query parameters and the component, so the
                                    // activity can reproduce the same query.
                                    intent.putExtra("extra", new AllItemsActivity.AllItemsExtra(label, items, it.first, it.second, allItems));
                                    getActivity().startActivity(intent);
                                }
                            });
                });
            }
        }

        return Pair.create(row, dropdownMap);
    }

    /**
     * The key is the switch item's id, so each switch contributes one entry.
     */
    private static Map<String, Component.ListSwitchRow.ChannelData> toDropdownEntry(Component.ComponentItem it, Component.ListSwitchRow.ChannelData z) { return Collections.singletonMap(it.id, z); }

    private static String channelTitle(Component.ListSwitchRow.ChannelData it) { return it.title; }

    /**
     * combineLatest passes the latest values as Object[] in dropdownList order. For example, [{a:
     * X}, {b: Y}] becomes {a: X, b: Y}, and when two switches share an id the later one wins.
     */
    private static HashMap<String, Component.ListSwitchRow.ChannelData> mergeMaps(Object[] its) {
        HashMap<String, Component.ListSwitchRow.ChannelData> map =
                new HashMap<>(its.length);

        for (Object it : its) {
            map.putAll((Map<String, Component.ListSwitchRow.ChannelData>) it);
        }

        return map;
    }

    /**
     * Sets up a horizontal list that snaps through ScrollSnapHelper and reports swipes with this
     * row's position.
     */
    private void observeRow(ViewGroup row, ItemAdapter adapter, int position) {
        RecyclerView thumbnails = (RecyclerView) row.findViewById(R.id.thumbnail_list);
        thumbnails.setHasFixedSize(false);

        new ScrollSnapHelper().attachToRecyclerView(thumbnails);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        thumbnails.setLayoutManager(layoutManager);
        thumbnails.setAdapter(adapter);
        thumbnails.addOnScrollListener(new SwipeNotifier(position));
    }

    class SwipeNotifier extends RecyclerView.OnScrollListener {
        /**
         * Summed horizontal scroll since the list last became idle.
         */
        private int swipeDistance = 0;
        private final int position;

        public SwipeNotifier(int position) {
            this.position = position;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Reports once scrolling settles, chosen by the sign of the summed dx. A positive
            // dx is reported as "swipe left".
            if (newState == RecyclerView.SCROLL_STATE_IDLE && swipeDistance != 0) {
                // For example, deltas of +30, +40 and -10 sum to 60, which is positive, so "swipe
                // left" is reported.
                String swipename = swipeDistance > 0 ? "swipe left" : "swipe right";
                Analytics2.INSTANCE.trackEvent(source, position, swipename, RuutuApplication.session.getState());
            }
            // Reset on every idle state, including after a scroll that summed to zero, so the next
            // gesture starts from 0.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                swipeDistance = 0;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Sums the deltas since the list last settled.
            swipeDistance += dx;
        }
    }

    /**
     * Create the guide rows and add a switch for showing programs that have already ended
     * @param allItems AllItemsComponent details
     * @param groupItem Filtering details
     * @param row Row whose header gets the switch
     * @param dropdownMap Selected dropdown values
     */
    private Observable<List<GuideItem>> getObservable(AllItemsComponent allItems, GroupItem groupItem, ViewGroup row, Observable<HashMap<String, Component.ListSwitchRow.ChannelData>> dropdownMap) {
        // Starts false to match the unchecked switch, so ended programs are filtered out until the
        // user turns the switch on.
        BehaviorSubject<Boolean> showOld = BehaviorSubject.create(false);
        ViewGroup rowHeader = (ViewGroup) row.findViewById(R.id.group_header_container);
        View header = getActivity().getLayoutInflater()
                .inflate(R.layout.component_mini_tv_guide_header_old_switch, rowHeader, false);
        SwitchCompat showOldSwitch = (SwitchCompat) header.findViewById(R.id.show_old_switch);
        showOldSwitch.setChecked(false);
        showOldSwitch.setOnCheckedChangeListener((button, checked) -> onShowOldChanged(showOld, button, checked));
        rowHeader.addView(header);
        // Each new grouped result re-subscribes to showOld, which replays its current value.
        // Toggling the switch then refilters the loaded rows without loading them again.
        return loadGroupedRows(groupItem, allItems, Component.ListSwitchRow.ChannelData.toQueryParams(allItems.position, dropdownMap))
                .switchMap(groupedRows -> observeShowOld(showOld, groupedRows))
                .map(GuideItem::fromRows);
    }

    private static void onShowOldChanged(BehaviorSubject<Boolean> showOld, CompoundButton button, boolean checked) {
        showOld.onNext(checked);
    }

    private static Observable<List<GroupedRow>> observeShowOld(BehaviorSubject<Boolean> showOld, List<GroupedRow> groupedRows) {
        // Filtering runs on the computation scheduler, off the main thread that delivers the
        // switch changes.
        return showOld.observeOn(Schedulers.computation()).map(show -> filterEnded(groupedRows, show));
    }

    /**
     * Keep all programs when old ones are shown, else only those matching the current time
     */
    private static List<GroupedRow> filterEnded(List<GroupedRow> groupedRows, Boolean showOld) {
        if (showOld) {
            return groupedRows;
        }
        // now is read once per filtering pass, so every row is compared against the same instant.
        // Only a new grouped result or a toggle recomputes it.
        org.a.a.b_2 now = DateUtils.now();
        return CollectionUtils.map(groupedRows, groupedRow -> filterRow(now, groupedRow));
    }

    private static GroupedRow filterRow(org.a.a.b_2 now, GroupedRow groupedRow) {
        // The channel is kept even when no programs remain, so a row can end up with an empty item
        // list.
        return new GroupedRow(groupedRow.channel, CollectionUtils.filter(groupedRow.items, program -> isRelevant(now, program)));
    }

    private static Boolean isRelevant(org.a.a.b_2 now, ChannelProgram program) {
        // Only the program's end time is passed to now.a. The start time is not consulted.
        return now.a(program.time.getEnd());
    }

    /**
     * Create list of rows
     * @param groupItem Filtering details
     * @param allItems AllItemsComponent details
     * @param queryParams Filtering parameters
     */
    private Observable<List<GroupedRow>> loadGroupedRows(GroupItem groupItem, AllItemsComponent allItems, Observable<HashMap<String, Serializable>> queryParams) {
        // Channels are fetched with groupItem.toString() as the cache key.
        Observable<List<Channel>> channels = loadChannels(groupItem);

        // switchMap drops the grouping for an older channel list when a newer one arrives.
        return channels.switchMap(it -> groupRows(allItems, queryParams, it));
    }

    /**
     * Create a row of items.
     * Depending on channels, each group must load more details asynchronously and they may finish in different order than they're requested.
     * Delay row creation until all items have loaded.
     *
     * Async flow
     * - 1. Emit channels from parameter.
     * - 2. Create query params using channels.
     * - 3. Use query params to load items.
     * - 4. Split loaded items by Channel ID.
     * - 5. Group the items and use order from channels.
     *
     * @param allItems AllItemsComponent details
     * @param queryParams Filtering parameters
     * @param channels Channels in sorted order
     */
    private Observable<List<GroupedRow>> groupRows(AllItemsComponent allItems, Observable<HashMap<String, Serializable>> queryParams, List<Channel> channels) {
        // collect and sorted only emit once their upstream completes. buffer then packs the sorted
        // rows into lists of channels.size() entries, which yields one list when every channel has
        // a group.
        return Observable.from(channels)
                .reduce("", ComponentsFragment::joinChannel) // Concatenate all channels together using comma
                .switchMap(allChannels -> withChannel(queryParams, allChannels))
                .map(allItems.loader::getUrl)
                .distinctUntilChanged()
                .switchMap(this::loadChannelPrograms) // Newer query cancels the pending request
                .flatMap(Observable::from) // Flatten and break list of items
                .groupBy(ComponentsFragment::channelIdOf) // Split stream to channel IDs
                .flatMap(ComponentsFragment::collectGroup) // Collect all items for group with this ID
                .map(items -> toGroupedRow(channels, items) )
                .sorted((a, b) -> compareRows(channels, a, b)) // Again sort by Channel index
                .buffer(channels.size()); // Buffer results until all channels have loaded
    }

    /**
     * Grouping key. Programs with equal channelId end up in the same row.
     */
    private static Integer channelIdOf(ChannelProgram it) { return it.channelId; }

    @NonNull
    private static rx.Observable<ArrayList<ChannelProgram>> collectGroup(GroupedObservable<Integer, ChannelProgram> grouped) {
        // Builds one list per channel group and emits it when that group completes.
        return grouped.collect(ArrayList::new, (Action2<ArrayList<ChannelProgram>, ChannelProgram>) ArrayList::add);
    }

    private static GroupedRow toGroupedRow(List<Channel> channels, ArrayList<ChannelProgram> items) {
        // Matches the row to the channel whose id equals the first program's channelId. When no
        // channel matches, the row's channel is null.
        Channel myChannel = CollectionUtils.find(channels, channel -> belongsTo(items, channel));
        return new GroupedRow(myChannel, items);
    }

    private static Boolean belongsTo(ArrayList<ChannelProgram> items, Channel it) {
        // The emptiness check guards get(0). Groups built from groupBy always hold at least one
        // program.
        return !items.isEmpty() && it.id == items.get(0).channelId;
    }

    /**
     * (Re)sort by Channel index
     */
    private static Integer compareRows(List<Channel> channels, GroupedRow a, GroupedRow b) {
        // Orders rows by the channel's position in the channel list.
        return channels.indexOf(a.channel) - channels.indexOf(b.channel);
    }

    /**
     * Concatenate all channels of the page together using comma as delimeter
     */
    private static String joinChannel(String prev, Channel it) {
        // Each id is prepended to the previous text. For ids 1, 2 and 3 the reduction goes from ""
        // to "1,", then "2,1,", then "3,2,1,".
        return it.id + "," + prev;
    }

    private static Observable<HashMap<String, Serializable>> withChannel(Observable<HashMap<String, Serializable>> queryParams, String allChannels) {
        // Every new query parameter emission produces a new request with the same channel list.
        return queryParams.map(params -> addChannel(allChannels, params));
    }

    /**
     * Add channel parameter to query
     */
    private static HashMap<String, Serializable> addChannel(String allChannels, HashMap<String, Serializable> params) {
        // The map is copied so the upstream map is left unchanged, and any existing channel entry
        // is replaced.
        HashMap<String, Serializable> merged = new HashMap<>(params);
        merged.put("channel", allChannels);
        return merged;
    }

    /**
     * Load the guide entries for the given query
     */
    private Observable<List<TvGuideEntry>> fetchTvGuide(GroupItem groupItem, Map<String, Serializable> data) {
        // The URL comes from the group item with the given parameters, and the response is parsed
        // into guide entries.
        return load(groupItem.getUrl(data), ComponentsFragment::parseTvGuide);
    }

    /**
     * Create rows from feed entities
     */
    private Observable<List<TvGuideEntry>> loadTvGuide(GroupItem groupItem, Observable<? extends Map<String, Serializable>> queryParams) {
        // switchMap: a newer query cancels the pending load, so only the latest result is delivered.
        return queryParams.switchMap(it -> fetchTvGuide(groupItem, it));
    }

    private static List<TvGuideEntry> parseTvGuide(String feedData) {
        // Broadcasts are parsed first, then converted into guide entries.
        return TvGuideEntry.fromBroadcasts(Broadcast.parseList(feedData));
    }

    private Observable<List<Channel>> loadChannels(GroupItem groupItem) {
        // The cache key here is the group item's string form rather than a URL built from
        // parameters.
        return load(groupItem.toString(), Channel::parseList);
    }

    /**
     * These typed helpers differ only in the parser handed to load. The Page variants return a
     * Pair of the items and an Integer that the paged sources consume.
     */
    private Observable<List<ItemList>> loadItemList(String cacheKey) {
        return load(cacheKey, ItemList::parseList);
    }

    private Observable<Pair<List<ItemList>, Integer>> loadItemListPage(String cacheKey) {
        return load(cacheKey, ItemList::parsePage);
    }

    private Observable<Pair<List<ProgramItem>, Integer>> loadProgramPage(String cacheKey) {
        return load(cacheKey, ProgramItem::parsePage);
    }

    private Observable<Pair<List<Broadcast>, Integer>> loadBroadcastPage(String cacheKey) {
        return load(cacheKey, Broadcast::parsePage);
    }

    private Observable<Pair<List<Series>, Integer>> loadSeriesPage(String cacheKey) {
        return load(cacheKey, Series::parsePage);
    }

    private Observable<ArrayList<ChannelProgram>> loadChannelPrograms(String cacheKey) {
        return load(cacheKey, ChannelProgram::parseList);
    }

    /**
     * The feed cache load is resubscribed through RetryWithDelay on error, then bound to this
     * fragment through the lifecycle binder.
     */
    private <T> Observable<T> load(String cacheKey, Func1<String, T> loader) {
        return RuutuApplication.services.lifecycleBinder()
                .bind(RuutuApplication.services.feedCache().load(cacheKey, loader)
                        .retryWhen(new RetryWithDelay(3, 1000)), this);
    }

    /**
     * The first matching type wins. The result is null when no type matches, or when a simulcast
     * carousel has no channel_data item.
     */
    private ItemAdapter getAdapter(@NonNull AllItemsComponent allItems, Observable<? extends Map<String, Component.ListSwitchRow.ChannelData>> dropdownMap) {
        // Query parameters derived from this row's header switches and position. Most card sources
        // also receive the fragment-wide queryParams.
        Observable<HashMap<String, Serializable>> sourceObservable = Component.ListSwitchRow.ChannelData.toQueryParams(allItems.position, dropdownMap);

        if(Component.ItemType.video_thumbnails_unfinished_auth.equals(allItems.type)
                || Component.ItemType.video_thumbnails_unfinished.equals(allItems.type)) {
            // Continue-watching rows ignore the dropdowns and queryParams and read from
            // PlaybackHistory.
            return new ContinueWatchingAdapter(getActivity(), R.layout.card_continue_watching_loading,
                    new PlaybackHistory(allItems.loader, this::loadProgramPage, 10),
                    false, false, allItems.position, source);
        }
        else if (Component.ItemType.sports_tv_guide_multi_day.equals(allItems.type)) {
            // The guide reloads whenever the row's dropdown-derived parameters change, and a newer
            // query replaces the pending load.
            return new TvGuideAdapter(getActivity(), new SubjectSource<>(loadTvGuide(allItems.loader, sourceObservable)), allItems.position, source);
        }
        else if (Component.ItemType.simulcast_carousel.equals(allItems.type)) {
            Component.ChannelDataItem channelDataItem =
                    (Component.ChannelDataItem) CollectionUtils.find(allItems.items, ComponentsFragment::isChannelDataItem);

            if(channelDataItem != null) {
                // Reuses the program guide pipeline, so the carousel receives channel-ordered
                // grouped rows.
                Observable<List<GroupedRow>> sourceObservable2 = loadGroupedRows(
                        channelDataItem.groupItem, allItems, sourceObservable);

                return new SimulcastAdapter(
                        getActivity(),
                        new SubjectSource<>(sourceObservable2),
                        allItems.position,
                        source);
            }
        }
        else if(Component.ItemType.video_series_thumbnails.equals(allItems.type)) {
            return new SeriesCardAdapter(getActivity(), R.layout.card_series_loading,
                    new CardSource<>(allItems.loader, sourceObservable, queryParams, this::loadProgramPage, 10),
                    false, allItems.position, source);
        }
        else if(allItems.type == Component.ItemType.stream_cards) {
            return new StreamAdapter(getActivity(), R.layout.card_stream_loading,
                    new CardSource<>(allItems.loader, sourceObservable, queryParams, this::loadBroadcastPage, 10),
                    false, true, allItems.position, source);
        }
        else if(Component.ItemType.video_cards.equals(allItems.type)) {
            return new VideoCardAdapter(getActivity(), R.layout.card_video_card_loading,
                    new CardSource<>(allItems.loader, sourceObservable, queryParams, this::loadProgramPage, 10),
                    false, allItems.position, source);
        }
        else if(Component.ItemType.video_thumbnails.equals(allItems.type) || Component.ItemType.video_cards.equals(allItems.type)) {
            return new VideoAdapter(getActivity(), R.layout.card_video_loading,
                    new CardSource<>(allItems.loader, sourceObservable, queryParams, this::loadProgramPage, 10),
                    false, allItems.position, source);
        }
        else if(Component.ItemType.series_thumbnails_recommended.equals(allItems.type)) {
            // Recommended series come from a ListSource built from the loader alone, so dropdowns
            // and queryParams have no effect on this row.
            return new SeriesRecommendedAdapter(getActivity(), R.layout.card_series_loading,
                    new ListSource(allItems.loader, this::loadSeriesPage),
                    false, allItems.position, source);
        }
        else if (Component.ItemType.series_thumbnails.equals(allItems.type) || Component.ItemType.series_thumbnails_lapset.equals(allItems.type) || Component.ItemType.series_thumbnails_index.equals(allItems.type)) {
            return new SeriesIndexAdapter(getActivity(), R.layout.card_series_loading,
                    new CardSource<>(allItems.loader, sourceObservable, queryParams, this::loadSeriesPage, 10),
                    false, allItems.position, source);
        }
        else if(Component.ItemType.promo_thumbnails.equals(allItems.type)) {
            return new PromoRowAdapter(getActivity(), R.layout.card_series_loading,
                    new CardSource<>(allItems.loader, sourceObservable, queryParams, this::loadItemListPage, 10),
                    false, allItems.position, source);
        }

        return null;
    }

    private static Boolean isChannelDataItem(Component.ComponentItem c) {
        // Same test as isChannelData, used for the simulcast carousel's own items.
        return c instanceof Component.ChannelDataItem && c.id.equals("channel_data");
    }
}
