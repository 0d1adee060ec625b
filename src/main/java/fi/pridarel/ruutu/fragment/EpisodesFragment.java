/*
 * Shows the lists of episodes for the playable passed in the "playable" argument, with either one
 * channel label or a horizontal channel selector above a horizontal content list. The playable is
 * held in a BehaviorSubject. Its season id drives a network fetch of components, and its channel
 * index together with those components drives LoaderFactory to produce loaders. The resulting
 * loader list is replayed to two subscribers: one sets up the label or the selector and pushes a
 * selected index, the other turns loaders into item adapters and, combined with that index,
 * installs one adapter and scrolls to the matching item. onCreateView must run before
 * onViewCreated, because bindEpisodeLists uses the spinner and the subject's value that it sets.
 */
package fi.pridarel.ruutu.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.thirdpresence.ruutu.R;

import fi.pridarel.lib.core.base.RetryWithDelay;
import fi.pridarel.lib.core.base.BaseFragment;
import fi.pridarel.lib.core.util.collection.CollectionUtils;
import fi.pridarel.lib.core.util.log.AppLog;
import fi.pridarel.lib.core.util.log.ErrorBus;
import fi.pridarel.lib.core.util.AppEvent2;
import fi.pridarel.ruutu.adapter.ChannelGuideAdapter;
import fi.pridarel.ruutu.adapter.StreamCardAdapter;
import fi.pridarel.ruutu.adapter.VideoCardAdapter;
import fi.pridarel.ruutu.adapter.EpisodeThumbnailAdapter;
import fi.pridarel.ruutu.adapter.ContentAdapter;
import fi.pridarel.ruutu.adapter.ItemAdapter;
import fi.pridarel.ruutu.loader.LoaderSource;
import fi.pridarel.ruutu.model.MovieInfo;
import fi.pridarel.ruutu.model.RowGroup;
import fi.pridarel.ruutu.model.SeriesList;
import fi.pridarel.ruutu.model.component.Component;
import fi.pridarel.ruutu.view.ScrollSnapHelper;
import fi.pridarel.ruutu2.RuutuApplication;

import org.b.a.b_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

public class EpisodesFragment extends BaseFragment {

    private static final String TAG = EpisodesFragment.class.getSimpleName();
    /**
     * Holds the current playable. As a BehaviorSubject it keeps the latest value, so rendering
     * code can read it synchronously with getValue(), and the streams built in bindEpisodeLists
     * still receive it when they subscribe later.
     */
    private final BehaviorSubject<MovieInfo> playableSubject = BehaviorSubject.create();
    private View loadingSpinner;

    public EpisodesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_episodes, container, false);

        // getArguments() must be non-null and hold a "playable" entry, because the next line
        // dereferences the stored value straight away.
        playableSubject.onNext((MovieInfo) getArguments().getSerializable("playable"));
        ((TextView)rootView.findViewById(R.id.fragment_episode_series_title)).setText(playableSubject.getValue().getSeriesTitle());
        rootView.findViewById(R.id.fragment_episode_close).setOnClickListener(v -> onCloseClicked(v));
        loadingSpinner = rootView.findViewById(R.id.fragment_episode_loading_spinner);

        AppLog.debug(TAG, "playable: " + playableSubject.getValue());
        return rootView;
    }

    private void onCloseClicked(View v) {
        closeScreen();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindEpisodeLists();
    }

    /**
     * Binds data and channel selector.
     * Loaders are recreated if either changes.
     * Adds a listener to channel selector selection and rebinds adapters when it changes.
     */
    private void bindEpisodeLists() {
        final LoaderFactory loaderFactory = new LoaderFactory(this, 100);

        // If season changes, fetch data
        Observable<List<Component>> dataObservable = playableSubject.map(EpisodesFragment::getSeasonIndex)
                .distinctUntilChanged()
                .switchMap(this::fetchEpisodes);

        // When season changes, selected channel stays the same
        Observable<Integer> channelObservable = playableSubject.map(EpisodesFragment::getChannelIndex)
                .distinctUntilChanged();

        // On season change, switch data and choose correct channel
        Observable<List<LoaderFactory.DataLoader>> epidodes = dataObservable.switchMap(data -> switchLoaders(channelObservable, loaderFactory, data))
                .observeOn(AndroidSchedulers.mainThread())
                .replay(1).refCount(); // Shares the latest loaders between both subscribers

        ///////////////////////
        // By channel
        ///////////////////////

        TextView channelLabel = (TextView)getView().findViewById(R.id.channel_list_label);
        // The content list scrolls horizontally and snaps through ScrollSnapHelper;
        // setHasFixedSize(false) lets its size follow adapter changes.
        RecyclerView channelList = (RecyclerView)getView().findViewById(R.id.channel_list);
        channelList.setHasFixedSize(false);
        new ScrollSnapHelper().attachToRecyclerView(channelList);
        channelList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        // Selected channel position shared by the label subscriber, which writes it, and the
        // adapter subscriber, which reads it. It starts at 0 so combineLatest can emit as soon as
        // the first adapter list arrives.
        BehaviorSubject<Integer> selectedIndex = BehaviorSubject.create(0);
        RecyclerView channelListSelector = (RecyclerView)getView().findViewById(R.id.channel_list_selector);
        new ScrollSnapHelper().attachToRecyclerView(channelListSelector);
        channelListSelector.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        // Loaders change the channel label or the channel selector
        addSubscription(epidodes.subscribe(labelsAction(channelLabel, selectedIndex, channelListSelector), EpisodesFragment::reportLoadError));

        //////////////////////////////////////////
        // Move new data to correct adapter
        //////////////////////////////////////////

        addSubscription(Observable.combineLatest(epidodes.switchMap(this::createAdapterObservable), selectedIndex, Pair::create)
                .subscribe(adapterPairAction(channelList), EpisodesFragment::reportAdapterError));
    }

    /**
     * A null playable maps to season 0, which fetchEpisodes turns into an empty component list
     * without making a request.
     */
    private static Integer getSeasonIndex(MovieInfo p) {
        return p == null ? 0 : p.getSeasonId();
    }

    private static Integer getChannelIndex(MovieInfo p) {
        return p == null ? 0 : p.getChannelIndex();
    }

    // Switches to new loaders on season change
    private static Observable<List<LoaderFactory.DataLoader>> switchLoaders(Observable<Integer> channelIndexObservable,
                                                                            LoaderFactory factory, List<Component> component) {
        // Each new channel index cancels loader creation for the previous one, and the created
        // loaders then pass through LoaderFactory.filterLoaders. Because both steps use switchMap,
        // a newer list replaces an older one that is still pending.
        return channelIndexObservable
                .switchMap(channelIndex -> loadersFor(factory, component, channelIndex))
                .switchMap(LoaderFactory::filterLoaders);
    }

    private static Observable<List<LoaderFactory.DataLoader>> loadersFor(LoaderFactory loaderFactory, List<Component> data, Integer channelIndex) {
        return loaderFactory.createLoaders(channelIndex, data);
    }

    private static void reportLoadError(Throwable throwable) {
        // Load and adapter errors both go to the shared ErrorBus stream with different messages.
        // Under RxJava the failing subscription then ends, so its list stops updating.
        ErrorBus.INSTANCE.getErrors().onNext(new AppEvent2("Error  while Loading data", throwable));
    }

    private static void reportAdapterError(Throwable throwable) {
        ErrorBus.INSTANCE.getErrors().onNext(new AppEvent2("While Loading adapters ", throwable));
    }

    /**
     * Applies selected adapter and scrolls to playable if possible and to the beginning otherwise.
     */
    private Action1<Pair<List<ItemAdapter<?>>, Integer>> adapterPairAction(RecyclerView recyclerView) {
        // Wraps applyAdapter as an Action1 so it can be passed to subscribe on the combined
        // (adapters, selected index) stream.
        return p -> applyAdapter(recyclerView, p);
    }

    private void applyAdapter(RecyclerView recyclerView, Pair<List<ItemAdapter<?>>, Integer> p) {
        // The selected index is clamped to the last adapter; for example, selection 3 with 2
        // adapters gives index 1. The list is never empty because emitAdapters adds an
        // EmptyAdapter when no loader produced one, so size()-1 is at least 0.
        int index = Math.min(p.second, p.first.size()-1);
        ItemAdapter<?> adapter = p.first.get(index);
        recyclerView.setAdapter(adapter);

        final MovieInfo playable = playableSubject.getValue();
        AppLog.debug(TAG, "set adapter " + p.second + " " + playable);
        // With a playable, the adapter marks the items that match it through itemMatches; without
        // one, any earlier selection is cleared.
        if (adapter != null && playable != null) {
            adapter.setSelectionMatcher(item -> matchesPlayable(playable, item));

        } else if (adapter != null) {
            adapter.clearSelection();
        }

        // A selected position below 0 is clamped to 0, so when no item matches the list scrolls to
        // the start.
        recyclerView.scrollToPosition(
                Math.max(0, adapter != null ? adapter.getSelectedPosition() : 0));
    }

    private Boolean matchesPlayable(MovieInfo playable, Object item) {
        return itemMatches(item, playable);
    }

    /**
     * Binds channel labels for given channel data
     */
    private Action1<List<LoaderFactory.DataLoader>> labelsAction(TextView channelLabel,
                                                                 BehaviorSubject<Integer> selectedIndex,
                                                                 RecyclerView channelListSelector) {
        return l -> showChannelLabels(channelLabel, channelListSelector, selectedIndex, l);
    }

    private void showChannelLabels(TextView channelLabel, RecyclerView channelListSelector,
                                   BehaviorSubject<Integer> selectedIndex, List<LoaderFactory.DataLoader> l1) {

        // Labels follow the order of the loader list. One loader shows a plain label, several show
        // the selector, and none hide both.
        final List<String> channelLabels = CollectionUtils.map(l1, EpisodesFragment::getLoaderLabel);

        // The spinner is hidden when the first loader list arrives, whatever the number of
        // channels.
        loadingSpinner.setVisibility(View.GONE);

        if (channelLabels.isEmpty()) {
            channelLabel.setVisibility(View.GONE);
            channelListSelector.setVisibility(View.GONE);
        } else if (channelLabels.size() == 1) {
            // Just a single channel name
            final String txt = channelLabels.get(0);
            channelLabel.setText(txt);
            // The label is hidden when b_2.a returns true for its text, and it is shown otherwise.
            channelLabel.setVisibility(b_2.a(txt) ? View.GONE : View.VISIBLE);
            channelListSelector.setVisibility(View.GONE);
            // With a single channel the shared index is forced to 0, so the adapter subscriber
            // shows the first adapter.
            selectedIndex.onNext(0);

        } else {
            // Show a list of channels and select the one matching the playable

            ChannelLabelRecyclerViewAdapter labelAdapter = new ChannelLabelRecyclerViewAdapter(channelLabels);
            // The subscription is made before the onNext below, so the adapter's initial 0, the
            // found index and later label clicks are all forwarded to the shared selectedIndex.
            // Each forward also redraws the labels, so their colours and dividers follow the
            // selection.
            addSubscription(labelAdapter.selectedIndex.subscribe(
                    selected -> selectChannel(labelAdapter, selectedIndex, selected)));

            channelListSelector.setAdapter(labelAdapter);
            final MovieInfo playable = playableSubject.getValue();
            // Picks the first loader that isLoaderVisible accepts for the playable. A negative
            // result from indexOf, or a null playable, selects channel 0.
            int foundIndex = playable == null ? 0 : Math.max(0,
                    CollectionUtils.indexOf(l1, l -> loaderMatchesPlayable(playable, l)));
            labelAdapter.selectedIndex.onNext(foundIndex);

            channelLabel.setVisibility(View.GONE);
            channelListSelector.setVisibility(View.VISIBLE);
        }
    }

    private static String getLoaderLabel(LoaderFactory.DataLoader l) {
        return l.label;
    }

    private static void selectChannel(ChannelLabelRecyclerViewAdapter labelAdapter,
                                      BehaviorSubject<Integer> selectedIndex, Integer index) {
        labelAdapter.notifyDataSetChanged();
        selectedIndex.onNext(index);
    }

    private Boolean loaderMatchesPlayable(MovieInfo playable, LoaderFactory.DataLoader l) {
        return isLoaderVisible(l, playable);
    }

    private Observable<List<Component>> fetchEpisodes(int id) {
        // Season ids of 0 or less skip the API and emit an empty list, which flows on to the
        // empty-loader case.
        if (id <= 0) {
            return Observable.just(Collections.emptyList());
        }
        // Failed requests are resubscribed through RetryWithDelay with arguments 3 and 1000, and
        // the result is passed through the app binder's bindToLifecycle with this fragment.
        final Observable<List<Component>> closeOnError = RuutuApplication.services.getApi().getComponents(id)
                .retryWhen(new RetryWithDelay(3, 1000));
        return RuutuApplication.services.getBinder().bindToLifecycle(closeOnError, this);

    }

    /**
     * For each loader creates an adapter that can cope with its implementation.
     */
    private Observable<List<ItemAdapter<?>>> createAdapterObservable(List<LoaderFactory.DataLoader> l) {
        // Emits one adapter list per subscription and never completes. When switchMap moves to a
        // new loader list it unsubscribes this one, and that also unsubscribes every adapter
        // registered with s.add.
        return Observable.create(s -> emitAdapters(l, s));
    }

    /**
     * Loaders whose item type createAdapter does not handle give null and are skipped. A done
     * event from any adapter closes the screen.
     */
    private void emitAdapters(List<LoaderFactory.DataLoader> loaders, Subscriber<? super List<ItemAdapter<?>>> s) {
        final List<ItemAdapter<?>> result = new ArrayList<>();
        for (LoaderFactory.DataLoader loader : loaders) {
            final ContentAdapter<?> adapter = (ContentAdapter<?>) createAdapter(loader);
            if (adapter != null) {
                adapter.getDoneEvents().subscribe(this::onLoadersDone);
                s.add(adapter);
                result.add(adapter);
            }
        }
        // This fallback keeps the list non-empty, which applyAdapter relies on when it indexes
        // size()-1.
        if (result.isEmpty()) {
            EmptyAdapter adapter = new EmptyAdapter(getActivity());
            s.add(adapter);
            result.add(adapter);
        }
        s.onNext(result);
    }

    private void onLoadersDone(Void v) {
        closeScreen();
    }

    private void closeScreen() {
        // Pops the back stack of the hosting activity; getActivity() must be non-null, which holds
        // while the fragment is attached.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Matches loader name against the given playable info to enable only components that are
     * meant for that playable or generally available on current view.
     */
    private boolean isLoaderVisible(LoaderFactory.DataLoader loader, MovieInfo nfo) {
        // When the playable carries a component filter, the loader's name decides. Without a
        // filter, every loader except by-season episode thumbnails is shown.
        if (nfo.hasComponentFilter()) {
            return nfo.acceptsComponent(loader.name);

        } else {
            return loader.component.itemType != Component.ItemType.episode_thumbnails_by_season;
        }
    }

    /**
     * The order of the checks matters: both SeriesList branches run before the plain MovieInfo
     * branch. A SeriesList with position above 0 is compared by getId(), one with position 0 or
     * less by listId, and only when the playable is also a SeriesList. A RowGroup matches only a
     * RowGroup playable with the same row id.
     */
    private boolean itemMatches(Object item, MovieInfo playable) {
        AppLog.debug(TAG, "matches " + item + " with " + playable);
        if (item instanceof RowGroup) {
            final RowGroup group = (RowGroup) item;
            return (playable instanceof RowGroup && ((RowGroup)playable).row.id == group.row.id);

        } else if (item instanceof SeriesList && ((SeriesList)item).position > 0) {
            return ((MovieInfo) item).getId() == playable.getId();

        } else if (item instanceof SeriesList) {
            return (playable instanceof SeriesList && ((SeriesList)item).listId == ((SeriesList)playable).listId);

        } else if (item instanceof MovieInfo) {
            return ((MovieInfo) item).getId() == playable.getId();

        } else {
            return false;
        }
    }

    /**
     * Chooses an adapter class from the component's item type, passing the loader's source as a
     * LoaderSource and the component's data. Any other item type returns null.
     */
    private ItemAdapter<?> createAdapter(LoaderFactory.DataLoader l) {
        if (l.component.itemType == Component.ItemType.stream_cards) {
            return new StreamCardAdapter(getActivity(), (LoaderSource) l.source, l.component.data, null);

        } else if (l.component.itemType == Component.ItemType.episode_thumbnails_by_season) {
            return new EpisodeThumbnailAdapter(getActivity(), (LoaderSource) l.source, l.component.data, null);

        } else if (l.component.itemType == Component.ItemType.video_cards) {
            return new VideoCardAdapter(getActivity(), (LoaderSource) l.source, l.component.data, null);

        } else if (l.component.itemType == Component.ItemType.channels_tv_guide_multi_day) {

            return new ChannelGuideAdapter(getActivity(), (LoaderSource) l.source, l.component.data, null);
        } else{
            return null;
        }
    }

    /**
     * Renders the channel names in the selector. It keeps its own selectedIndex, which starts at 0
     * and is set by label clicks; the selected label is drawn white with a visible divider, the
     * others grey.
     */
    class ChannelLabelRecyclerViewAdapter extends RecyclerView.Adapter<ChannelLabelViewHolder> {

        private final List<String> labels;

        private final BehaviorSubject<Integer> selectedIndex = BehaviorSubject.create(0);

        ChannelLabelRecyclerViewAdapter(List<String> labels) {
            this.labels = labels;
        }

        @Override
        public ChannelLabelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
                    R.layout.episode_channel_list_item, parent, false);

            return new ChannelLabelViewHolder(layout);
        }

        @Override
        public void onBindViewHolder(ChannelLabelViewHolder holder, int position) {
            final TextView labelView = holder.labelView;
            // The click listener captures the position at bind time, and a click only pushes it to
            // selectedIndex; the fragment's subscriber redraws the labels.
            labelView.setOnClickListener(v -> onLabelClicked(position, v));
            labelView.setText(labels.get(position));

            // Comparing the boxed getValue() with the int position unboxes it, so a value of 2
            // selects exactly the holder at position 2.
            final boolean selected = selectedIndex.getValue() == position;
            labelView.setTextColor(selected ? Color.WHITE : Color.GRAY);

            holder.dividerView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        }

        private void onLabelClicked(int position, View v) {
            selectedIndex.onNext(position);
        }

        @Override
        public int getItemCount() {
            return labels.size();
        }

    }

    class ChannelLabelViewHolder extends RecyclerView.ViewHolder {
        final TextView labelView;
        final View dividerView;

        /**
         * Depends on the episode_channel_list_item layout having the TextView as child 0 and the
         * divider as child 1.
         */
        ChannelLabelViewHolder(LinearLayout layout) {
            super(layout);
            labelView = (TextView) layout.getChildAt(0);
            dividerView = layout.getChildAt(1);
        }
    }

    /**
     * Placeholder adapter with zero and null constructor arguments. It is used so applyAdapter
     * still has an adapter to set when no loader yields one; createSubscription returns null for
     * each item.
     */
    private static class EmptyAdapter extends ItemAdapter<Object> {

        public EmptyAdapter(Context context) {
            super(context, 0, 0, 0, null, null, 0, null);
        }

        @Override
        protected Subscription createSubscription(View view, Object item) {
            return null;
        }
    }

}
