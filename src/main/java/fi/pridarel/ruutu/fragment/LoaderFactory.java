/*
 * Turns page components into DataLoader lists that the screen renders, each wrapping a
 * LoaderSource that fetches its own cards. createLoaders sends every component through loadersFor,
 * which picks one of four builders by AllItemsComponent type and merges their lists in component
 * order. Season thumbnails first fetch the season list and then make one loader per season, while
 * the channel guide fetches channels and polls a card URL per channel. Every network call goes
 * through fetchWithRetry, which retries and binds the request to the held fragment's lifecycle.
 * filterLoaders can then drop loaders whose source settled without content.
 */
package fi.pridarel.ruutu.fragment;

import android.support.v4.app.Fragment;
import android.util.Pair;

import fi.pridarel.common.core.base.RetryWithDelay;
import fi.pridarel.common.core.util.general.CollectionUtils;
import fi.pridarel.common.core.util.log.AppLog;
import fi.pridarel.ruutu.source.CardSource;
import fi.pridarel.ruutu.source.LoaderSource;
import fi.pridarel.ruutu.source.SubjectSource;
import fi.pridarel.ruutu.model.ChannelItem;
import fi.pridarel.ruutu.model.ContentItem;
import fi.pridarel.ruutu.model.DetailItem;
import fi.pridarel.ruutu.model.ProgramItem;
import fi.pridarel.ruutu.model.RowGroup;
import fi.pridarel.ruutu.model.SeriesList;
import fi.pridarel.ruutu.model.Season;
import fi.pridarel.ruutu.model.component.AllItemsComponent;
import fi.pridarel.ruutu.model.component.Component;
import fi.pridarel.ruutu.model.component.GroupItem;
import fi.pridarel.ruutu2.RuutuApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class LoaderFactory {

	private static final String TAG = "LoaderFactory";

	/**
	 * Each inner observable emits exactly once, so combineLatest emits a single list once every
	 * loader has settled, in input order. For example, A hasContent, B settled in another state
	 * and C hasContent gives [A, C]. An empty input is emitted as is, and a state error from any
	 * loader ends the result with that error.
	 */
	public static Observable<List<DataLoader>> filterLoaders(List<DataLoader> dataLoaders) {
		AppLog.debug(TAG, "filterLoaders " + dataLoaders);
		return Observable.create(subscriber -> {
			if (dataLoaders.isEmpty()) {
				subscriber.onNext(dataLoaders);
				subscriber.onCompleted();
			} else {
				List<Observable<DataLoader>> observables = new ArrayList<>();
				for (DataLoader dataLoader : dataLoaders) {
					// Activate loader; a state error reaches the subscriber through the wait below
					subscriber.add(dataLoader.content.state().subscribe(state -> { }, error -> { }));
					// Wait until loader is no longer loading
					observables.add(dataLoader.content.state()
							.filter(state -> state != LoaderSource.LoadState.loading)
							.take(1)
							.map(state -> state != LoaderSource.LoadState.hasContent
									? null
									: dataLoader));
				}
				subscriber.add(Observable.combineLatest(
						observables,
						objects -> {
							// Null entries mark loaders that settled without content and are
							// dropped here.
							List<DataLoader> result = new ArrayList<>();
							for (Object o : objects) {
								if (o != null) {
									result.add((DataLoader) o);
								}
							}
							return result;
						}
				).subscribe(subscriber::onNext, subscriber::onError, subscriber::onCompleted));
			}
		});
	}

	private final Fragment fragment;
	private final android.app.Fragment appFragment;
	private final int containerId;

	public LoaderFactory(Fragment fragment, int containerId) {
		this.fragment = fragment;
		this.appFragment = null;
		this.containerId = containerId;
	}

	/**
	 * One shared params map, holding series_id only when seriesId is positive, is handed to every
	 * component. An empty component list makes combineLatest complete without emitting anything.
	 */
	public Observable<List<DataLoader>> createLoaders(
			int seriesId,
			List<Component> components
	) {
		List<Observable<List<DataLoader>>> loaders = new ArrayList<>();
		AppLog.debug(TAG, "createLoaders " + components);
		HashMap<String, String> params = new HashMap<>();
		if (seriesId > 0) {
			params.put("series_id", "" + seriesId);
		}
		for (Component component : components) {
			loaders.add(loadersFor(component, params));
		}
		// combineLatest waits until every component observable has emitted once, then concatenates
		// their lists in component order.
		return Observable.combineLatest(loaders, objects -> {
			List<DataLoader> result = new ArrayList<>();
			for (Object o : objects) {
				//noinspection unchecked
				result.addAll((List<DataLoader>) o);
			}
			return result;
		});
	}

	/**
	 * Only the four listed AllItemsComponent types produce loaders; any other component or type
	 * yields an empty list.
	 */
	public Observable<List<DataLoader>> loadersFor(
			Component component,
			HashMap<String, String> params
	) {
		if (component instanceof AllItemsComponent) {
			AllItemsComponent allItems = (AllItemsComponent) component;
			switch (allItems.type) {
				case stream_cards:
					return streamCardLoaders(allItems, params, containerId);
				case episode_thumbnails_by_season:
					return thumbnailLoaders(allItems, params, containerId);
				case video_cards:
					return videoCardLoaders(allItems, params, containerId);
				case channels_tv_guide_multi_day:
					return channelGuideLoaders(allItems);
			}
		}
		return Observable.just(Collections.emptyList());
	}

	private Observable<List<DataLoader>> streamCardLoaders(
			AllItemsComponent component,
			HashMap<String, String> params,
			int containerId
	) {
		// The page fetcher parses the responses as SeriesList pages; the result is a single loader
		// titled after the component, with no season.
		CardSource cardSource = new CardSource<>(
				component.url,
				Observable.just(new HashMap<>()),
				Observable.just(params),
				url -> fetchItemPages(url),
				containerId);
		return Observable.just(Collections.singletonList(new DataLoader(
				component.title.toString(),
				null,
				cardSource,
				component)));
	}

	/**
	 * True only for ChannelDataItem entries whose type is "season_data"; the first such item
	 * supplies the season list URL.
	 */
	private static Boolean isSeasonData(Component.Item item) {
		return item instanceof Component.ChannelDataItem && item.type.equals("season_data");
	}

	private Observable<List<DataLoader>> thumbnailLoaders(
			AllItemsComponent component,
			HashMap<String, String> params,
			int containerId
	) {
		// The season URL is expanded with limit 200 and offset 0 over the shared params, so
		// seasons come from one request. With no season_data item the result is an empty list.
		Component.Item seasonData = CollectionUtils.find(component.items, item -> isSeasonData(item));
		if (seasonData != null) {
			HashMap<String, String> overrides = new HashMap<>();
			overrides.put("limit", "200");
			overrides.put("offset", "0");
			String url = ((Component.ChannelDataItem) seasonData).url.expand(overrides, params);
			return fetchSeasons(url).map(seasons -> seasonLoaders(params, component, containerId, seasons));
		} else {
			return Observable.just(Collections.emptyList());
		}
	}

	private List<DataLoader> seasonLoaders(
			HashMap<String, String> params,
			AllItemsComponent component,
			int containerId,
			List<Season> seasons
	) {
		List<DataLoader> sources = new ArrayList<>();
		for (Season season : seasons) {
			// Each season gets its own copy of params, so its season_id neither leaks into other
			// seasons nor touches the map shared by the other components. For example, season id 5
			// named "2" gets the label "Kausi 2" and params {series_id, season_id=5}.
			HashMap<String, String> seasonParams = new HashMap<>(params);
			seasonParams.put("season_id", "" + season.id);
			CardSource cardLoader = new CardSource<>(
					component.url,
					Observable.just(new HashMap<>()),
					Observable.just(seasonParams),
					url -> fetchDetailPages(url),
					containerId);
			sources.add(new DataLoader(
					"Kausi " + season.name,
					season,
					cardLoader,
					component));
		}
		return sources;
	}

	private Observable<List<DataLoader>> videoCardLoaders(
			AllItemsComponent component,
			HashMap<String, String> params,
			int containerId
	) {
		// Same shape as streamCardLoaders, but the pages are parsed as ProgramItem.
		CardSource cardSource = new CardSource<>(
				component.url,
				Observable.just(new HashMap<>()),
				Observable.just(params),
				url -> fetchVideoPages(url),
				containerId);
		return Observable.just(Collections.singletonList(new DataLoader(
				component.title.toString(),
				null,
				cardSource,
				component)));
	}

	private Observable<List<DataLoader>> channelGuideLoaders(AllItemsComponent component) {
		// Without a "channel_data" item there is no guide to build, so the result is an empty
		// list.
		Component.Item channelData = CollectionUtils.find(component.items, item -> isChannelData(item));
		if (channelData != null) {
			// The per-channel row stream is wrapped in a SubjectSource, and the guide becomes a
			// single loader.
			SubjectSource<List<RowGroup>> source = new SubjectSource<>(loadChannelLoaders(
					((Component.ChannelDataItem) channelData).url,
					component,
					Observable.just(new HashMap<>())
			));
			return Observable.just(Collections.singletonList(new DataLoader(
					component.title.toString(),
					null,
					source,
					component)));
		} else {
			return Observable.just(Collections.emptyList());
		}
	}

	private Observable<List<RowGroup>> loadChannelLoaders(
			GroupItem channelList,
			AllItemsComponent component,
			Observable<HashMap<String, Serializable>> additionalParams
	) {
		// switchMap drops the row streams built for an earlier channel list once a newer list
		// arrives.
		return fetchChannels(channelList).switchMap(channelItems ->
				combineChannelItems(additionalParams, component, channelItems));
	}

	private Observable combineChannelItems(
			Observable<HashMap<String, Serializable>> additionalParams,
			AllItemsComponent component,
			List<ChannelItem> channelItems
	) {
		// Emits only after every channel has produced a row group, then drops groups with no
		// items. An empty channel list gives a combineLatest that completes without emitting.
		return Observable.combineLatest(
				CollectionUtils.map(channelItems, item -> observeChannelItems(
						additionalParams,
						component,
						item)),
				objects -> toResultList(objects)
		).map(rowSets -> toArrayList(rowSets));
	}

	private Observable observeChannelItems(
			Observable<HashMap<String, Serializable>> additionalParams,
			AllItemsComponent component,
			ChannelItem channelItem
	) {
		// The tick does not go into the URL, so under the same params each poll expands to the
		// same string. distinctUntilChanged therefore lets only a changed URL start a new fetch,
		// and switchMap cancels a fetch that is still pending.
		return additionalParams
				.map(params -> withChannelParam(channelItem, params))
				.switchMap(params -> pollComponentUrls(component, params))
				.distinctUntilChanged()
				.switchMap(url -> fetchCards(url))
				.map(rows -> channelResult(channelItem, rows));
	}

	private static RowGroup channelResult(
			ChannelItem channelItem,
			ArrayList<ContentItem> rowSets
	) {
		//noinspection unchecked
		return new RowGroup(channelItem, rowSets);
	}

	private static List toResultList(Object[] objects) {
		return CollectionUtils.map(objects, o -> (RowGroup) o);
	}

	private static ArrayList toArrayList(List<RowGroup> rowGroups) {
		return CollectionUtils.filter(rowGroups, row -> row.items.isEmpty() ? false : true);
	}

	private static HashMap<String, Serializable> withChannelParam(
			ChannelItem channelItem,
			HashMap<String, Serializable> params
	) {
		// Copies the incoming map so the channel id stays out of the map shared by all channels.
		HashMap<String, Serializable> withChannelParam = new HashMap(params);
		withChannelParam.put("channel", "" + channelItem.id);
		return withChannelParam;
	}

	private static Observable<String> pollComponentUrls(
			AllItemsComponent component,
			HashMap<String, Serializable> pollParams
	) {
		// Poll every minute
		return Observable.interval(0L, 1L, TimeUnit.MINUTES, AndroidSchedulers.mainThread())
				.map(__ -> buildComponentUrl(component, pollParams, __));
	}

	private static Boolean isChannelData(Component.Item i) {
		return i instanceof Component.ChannelDataItem && i.type.equals("channel_data");
	}

	private Observable<List<ChannelItem>> fetchChannels(GroupItem groupItem) {
		return fetchWithRetry(
				groupItem.toString(),
				url -> ChannelItem.parseList(url)
		);
	}

	private Observable<ArrayList<ContentItem>> fetchCards(String url) {
		return fetchWithRetry(
				url,
				jsObject -> ContentItem.parseList(jsObject)
		);
	}

	private Observable<Pair<List<DetailItem>, Integer>> fetchDetailPages(String url) {
		return fetchWithRetry(
				url,
				jsonObject -> DetailItem.parsePage(jsonObject)
		);
	}

	private Observable<Pair<List<ProgramItem>, Integer>> fetchVideoPages(String url) {
		return fetchWithRetry(
				url,
				jsonObject -> ProgramItem.parsePage(jsonObject)
		);
	}

	private Observable<Pair<List<SeriesList>, Integer>> fetchItemPages(String url) {
		return fetchWithRetry(
				url,
				jsonObject -> SeriesList.parsePage(jsonObject)
		);
	}

	private Observable<List<Season>> fetchSeasons(String url) {
		return fetchWithRetry(
				url,
				jsonObject -> Season.parseList(jsonObject)
		);
	}

	private <T> Observable<T> fetchWithRetry(String url, Func1<String, T> mapper) {
		// The request is bound to the support fragment when one was given and to appFragment
		// otherwise. Either way it is retried through RetryWithDelay(3, 1000) before an error is
		// passed on.
		if (fragment != null) {
			return RuutuApplication.services.lifecycle()
					.bind(RuutuApplication.services.api()
							.fetch(url, mapper)
							.retryWhen(new RetryWithDelay(3, 1000)), fragment);
		} else {
			return RuutuApplication.services.lifecycle()
					.bind(RuutuApplication.services.api()
							.fetch(url, mapper)
							.retryWhen(new RetryWithDelay(3, 1000)), appFragment);
		}
	}

	private static String buildComponentUrl(
			AllItemsComponent component,
			HashMap<String, Serializable> params,
			Long __
	) {
		return component.url.expand(params);
	}

	/**
	 * Holds one renderable row: its label, its source and the component it came from. season is
	 * set only for loaders made per season, and toString reads component.id, so component must not
	 * be null.
	 */
	public static class DataLoader {
		public final LoaderSource<?> content;
		public final String label;
		public final Season season;
		public final Component component;

		public DataLoader(String label, Season season, LoaderSource<?> content, Component component) {
			this.label = label;
			this.season = season;
			this.content = content;
			this.component = component;
		}

		@Override
		public String toString() {
			return "DataLoader{" +
					"label='" + label + '\'' +
					", componentId=" + component.id +
					'}';
		}
	}

}
