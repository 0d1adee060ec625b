/*
 * Shows the navigation menu and tracks which entry is selected. When the session config changes,
 * the menu is fetched for its audience and filtered, then flattened with dividers into menuItems.
 * The MenuAdapter shows that list in an ExpandableListView. Row clicks go into itemClicks, and
 * onMenuItemClicked sends them to URL, page or function handlers. selectedItem holds the current
 * entry: a new menu restores it, selectPage moves it, and the list re-highlights rows when it
 * changes. The instance is retained, so these subjects and their subscriptions outlive view
 * recreation.
 */
package fi.pridarel.ruutu.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.thirdpresence.ruutu.R;

import fi.pridarel.tracking.Tracker;
import fi.pridarel.tracking.TrackerEvent;
import fi.pridarel.common.data.model.ClientConfig;
import fi.pridarel.common.core.base.BaseFragment;
import fi.pridarel.common.core.base.RetryWithDelay;
import fi.pridarel.common.core.base.StateSubject;
import fi.pridarel.common.core.util.general.CollectionUtils;
import fi.pridarel.common.core.util.general.UrlOpener;
import fi.pridarel.common.core.util.log.AppLog;
import fi.pridarel.stats.analytics.Analytics2;
import fi.pridarel.ruutu.model.menu.FunctionAction;
import fi.pridarel.ruutu.model.menu.MenuData;
import fi.pridarel.ruutu.model.menu.MenuItem;
import fi.pridarel.ruutu.model.menu.PageAction;
import fi.pridarel.ruutu.model.menu.UrlAction;
import fi.pridarel.ruutu.action.ActionDispatcher;
import fi.pridarel.ruutu.view.CheckableImageView;
import fi.pridarel.ruutu2.RuutuApplication;
import fi.pridarel.ruutu2.views.auth.AuthActivity;
import fi.pridarel.ruutu2.views.settings.SettingsActivity;

import hu.akarnokd.rxjava.interop.RxJavaInterop;
import io.reactivex.BackpressureStrategy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

public class MenuFragment extends BaseFragment {

	private static final String TAG = "MenuFragment";

	/**
	 * A sentinel compared by identity (==) to draw divider rows; its empty children keep child
	 * counts and page lookups working.
	 */
	private static final MenuItem DIVIDER = new MenuItem(MenuData.Section.main, -1, false, null, null,
			new ArrayList(), new ArrayList(), new ArrayList());

	/**
	 * Also a Subscription, so unsubscribeOnDestroyView can end its menu subscription along with
	 * the view. menuItems is a BehaviorSubject, so a new adapter gets the current menu at once.
	 */
	private class MenuAdapter extends BaseExpandableListAdapter implements Subscription {

		private List<MenuItem> items = Collections.emptyList();
		private Subscription subscription;

		public MenuAdapter(Observable<List<MenuItem>> menuItems) {
			subscription = menuItems
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(this::setItems);
		}

		private void setItems(List<MenuItem> items) {
			this.items = items;
			notifyDataSetChanged();
		}

		@Override
		public int getGroupCount() {
			return items.size();
		}

		@Override
		public int getGroupTypeCount() {
			// Must match the three values getGroupType returns (0 divider, 1 utils, 2 main), so
			// that each recycled convertView keeps its layout.
			return 3;
		}

		@Override
		public int getGroupType(int groupPosition) {
			MenuItem i = (MenuItem) getGroup(groupPosition);
			return i == DIVIDER
					? 0
					: i.section == MenuData.Section.utils
					? 1
					: 2;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return items.get(groupPosition).children.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return items.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return items.get(groupPosition).children.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			MenuItem item = (MenuItem) getGroup(groupPosition);
			if (item == DIVIDER) {
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext())
							.inflate(R.layout.menu_divider, parent, false);
				}
			} else if (item.section == MenuData.Section.utils) {
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext())
							.inflate(R.layout.menu_item_utils, parent, false);
				}
				// The tag ties the row to its item; highlightSelected and findViewWithTag both
				// rely on it.
				convertView.setTag(item);

				ImageView icon = (ImageView) convertView.findViewById(android.support.v4.R.id.icon);
				TextView label = (TextView) convertView.findViewById(R.id.label);

				label.setText(item.label != null ? item.label.toString() : "");

				int imageId = item.iconResource();
				// An icon resource of 0 means no icon; the image is cleared and hidden, so a
				// recycled row shows no stale icon.
				if (imageId != 0) {
					icon.setImageResource(imageId);
					icon.setVisibility(View.VISIBLE);
				} else {
					icon.setImageBitmap(null);
					icon.setVisibility(View.GONE);
				}

				convertView.findViewById(R.id.content).setOnClickListener(view -> onUtilsClick(item, view));

				highlightSelected(convertView);
			} else {
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext())
							.inflate(R.layout.menu_item, parent, false);
				}
				convertView.setTag(item);

				CheckableImageView toggle = (CheckableImageView) convertView.findViewById(R.id.menu_toggle);
				TextView label = (TextView) convertView.findViewById(R.id.label);
				ImageView labelImage = (ImageView) convertView.findViewById(R.id.label_image);

				// Hide the expand toggle if no subitems
				toggle.setVisibility(item.children.isEmpty() ? View.GONE : View.VISIBLE);
				toggle.setChecked(isExpanded);

				// The "Lapset" entry shows a logo image in place of its text label.
				if (item.label != null && item.label.toString().equals("Lapset")) {
					// Show lastenruutu logo
					bindLogoRow(labelImage, label);
				} else {
					// Show label
					label.setText(item.label != null ? item.label.toString() : "");
					label.setVisibility(View.VISIBLE);
					labelImage.setVisibility(View.GONE);
				}

				// Clicks are taken on the content view rather than through the list, so the toggle
				// area can still expand the group.
				convertView.findViewById(R.id.content).setOnClickListener(v -> onItemClick(item, v));

				highlightSelected(convertView);
			}
			return convertView;
		}

		private void onUtilsClick(MenuItem i, View view) {
			itemClicks.onNext(i);
		}

		private void onItemClick(MenuItem i, View view) {
			itemClicks.onNext(i);
		}

		private void bindLogoRow(ImageView labelImage, TextView label) {
			labelImage.setImageDrawable(getResources().getDrawable(R.drawable.logo_lastenruutu_title));
			label.setVisibility(View.GONE);
			labelImage.setVisibility(View.VISIBLE);
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			MenuItem i = (MenuItem) getChild(groupPosition, childPosition);
			if (convertView == null) {
				LayoutInflater inflater = getActivity().getLayoutInflater();
				convertView = inflater.inflate(R.layout.submenu_item, parent, false);
			}
			convertView.setTag(i);

			TextView label = (TextView) convertView.findViewById(R.id.label);
			label.setText(i.label != null ? i.label.toString() : "");

			convertView.setOnClickListener(v -> onSubItemClick(i, v));

			highlightSelected(convertView);

			return convertView;
		}

		private void onSubItemClick(MenuItem i, View view) {
			itemClicks.onNext(i);
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children are not selectable through the list; their clicks come from the listener
			// set in getChildView.
			return false;
		}

		@Override
		public void unsubscribe() {
			if (!isUnsubscribed()) {
				subscription.unsubscribe();
			}
			// Clearing the field makes isUnsubscribed true from then on, so a second call does
			// nothing.
			subscription = null;
		}

		@Override
		public boolean isUnsubscribed() {
			return subscription == null || subscription.isUnsubscribed();
		}
	}

	/**
	 * Only function actions named here are shown; handleFunctionAction handles exactly these two
	 * names.
	 */
	public static final List<String> functionNames = Arrays.asList("settings", "logout");

	private final BehaviorSubject<List<MenuItem>> menuItems = BehaviorSubject.create();
	private final PublishSubject<MenuItem> itemClicks = PublishSubject.create();
	private final StateSubject<MenuItem> selectedItem = StateSubject.create((MenuItem) null);
	private final PublishSubject<Integer> pageSelections = PublishSubject.create();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		// The menu is refetched whenever the config audience changes, and switchMap cancels a
		// fetch still pending for an older audience. Fetch errors become an empty result, so
		// menuItems never errors and later configs still load.
		unsubscribeOnDestroy(RxJavaInterop.toV1Observable(RuutuApplication.services.account().session().config()
						.map(ClientConfig::getAudience), BackpressureStrategy.ERROR)
				.switchMap(audience -> fetchMenu(audience).onErrorResumeNext(Observable.empty()))
				.subscribe(menuItems::onNext));
		unsubscribeOnDestroy(menuItems.map(this::resolveSelected)
				.subscribe(selectedItem::set));
		// Page ids are resolved against the latest menu only. A selection made before the first
		// menu arrives is dropped, since pageSelections is not yet subscribed.
		unsubscribeOnDestroy(menuItems.switchMap(this::pageSelectionItems)
				.subscribe(selectedItem::set));
		unsubscribeOnDestroy(itemClicks.subscribe(this::onMenuItemClicked));
	}

	private Observable<MenuItem> pageSelectionItems(List<MenuItem> items) {
		return pageSelections.map(pid -> resolveItem(items, pid));
	}

	private MenuItem resolveItem(List<MenuItem> items, Integer pid) {
		return findItemByPageId(items, pid);
	}

	public Observable<MenuItem> selectionChanges() {
		return selectedItem.distinctUntilChanged();
	}

	/**
	 * Skips the emission when the current selection already points to this page. An id not found
	 * in the menu sets the selection to null.
	 */
	public void selectPage(int pageId) {
		MenuItem selectedItem = this.selectedItem.get();
		if (selectedItem != null
				&& selectedItem.action instanceof PageAction
				&& ((PageAction) selectedItem.action).pageId == pageId) {
			// Already selected
			return;
		}
		pageSelections.onNext(pageId);
	}

	private Observable<List<MenuItem>> fetchMenu(String audience) {
		// The fetch runs on the io scheduler, retries through RetryWithDelay(3, 1000) and is bound
		// to this fragment's lifecycle.
		return RuutuApplication.services.lifecycle().bind(RuutuApplication.services.api()
				.menu()
				.subscribeOn(Schedulers.io())
				.retryWhen(new RetryWithDelay(3, 1000)), this)
				.map(menuData -> buildMenuItems(audience, menuData));
	}

	/**
	 * Each visible main item is followed by a divider, then come the utility items. Main [A, B]
	 * with utilities [S] gives [A, DIVIDER, B, DIVIDER, S]. Only top-level lists are filtered;
	 * children are kept as given.
	 */
	private List buildMenuItems(String audience, MenuData menuData) {
		List<MenuItem> result = new ArrayList<>();
		for (MenuItem item : filterItems(menuData.mainItems, audience)) {
			result.add(item);
			result.add(DIVIDER);
		}
		result.addAll(filterItems(menuData.utilityItems, audience));
		return result;
	}

	/**
	 * Keeps the earlier page selection by looking up its page id in the new list, since the items
	 * are new instances. If that page is gone, or nothing page-like was selected, it falls back to
	 * the default item, which may be null.
	 */
	private MenuItem resolveSelected(List<MenuItem> menuItems) {
		MenuItem selected = selectedItem.get();
		MenuItem found;
		if (selected != null && selected.action instanceof PageAction) {
			found = findItemByPageId(menuItems, ((PageAction) selected.action).pageId);
		} else {
			found = null;
		}
		return found == null ? findDefaultItem(menuItems) : found;
	}

	/**
	 * Checks top-level items only and returns the first default item with a page action.
	 */
	private MenuItem findDefaultItem(List<MenuItem> menuItems) {
		for (MenuItem item : menuItems) {
			if (item.isDefault && item.action instanceof PageAction) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Searches depth first, testing each item before its children, and returns the first match or
	 * null.
	 */
	private MenuItem findItemByPageId(List<MenuItem> menuItems, int pageId) {
		for (MenuItem item : menuItems) {
			if (item.action instanceof PageAction && ((PageAction) item.action).pageId == pageId) {
				return item;
			} else {
				MenuItem subItem = findItemByPageId(item.children, pageId);
				if (subItem != null) {
					return subItem;
				}
			}
		}
		return null;
	}

	private Boolean isVisibleFor(String audience, MenuItem item) {
		return matchesAudience(item, audience) && isAllowedFunction(item);
	}

	private List<MenuItem> filterItems(List<MenuItem> items, String audience) {
		return CollectionUtils.filter(items, item -> isVisibleFor(audience, item));
	}

	private boolean matchesAudience(MenuItem item, String audience) {
		// An item with no audiences is shown to every audience.
		return item.audiences.isEmpty() ? true : item.audiences.contains(audience);
	}

	private boolean isAllowedFunction(MenuItem item) {
		if (item.action instanceof FunctionAction) {
			FunctionAction fa = (FunctionAction) item.action;
			return functionNames.contains(fa.name);
		} else {
			return true;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_menu, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ExpandableListView listView = (ExpandableListView) view.findViewById(R.id.menu);
		View header = LayoutInflater.from(getContext()).inflate(R.layout.menu_header, listView, false);
		View headerContent = header.findViewById(R.id.content);
		TextView headerLabel = (TextView) header.findViewById(R.id.label);
		// combineLatest waits for both loggedIn and userName before the first update. The isAdded
		// filter keeps getString from running on a detached fragment. The header is clickable, and
		// opens login, only while logged out.
		unsubscribeOnDestroyView(Observable.combineLatest(
				RxJavaInterop.toV1Observable(RuutuApplication.services.account().session().loggedIn(),
						BackpressureStrategy.ERROR),
				RxJavaInterop.toV1Observable(RuutuApplication.services.account().session().userName(),
						BackpressureStrategy.ERROR),
				Pair::new
		).observeOn(AndroidSchedulers.mainThread())
				.filter(__ -> isAdded())
				.subscribe(loginState -> {
					boolean loggedIn = loginState.first;
					String name = loginState.second;
					headerLabel.setText(!loggedIn ? getString(R.string.log_in) : name);
					headerContent.setOnClickListener(loggedIn ? null : (__ -> showLogin()));
					headerContent.setClickable(!loggedIn);
				}));
		// The header goes in before setAdapter and is passed as not selectable.
		listView.addHeaderView(header, null, false);

		// scan pairs the previous and new selection so both rows can be restyled. The row holding
		// the new selection gets the highlight and the old one is cleared, because
		// highlightSelected compares against selectedItem.
		unsubscribeOnDestroyView(selectedItem
				.distinctUntilChanged()
				.scan(Pair.create(null, null), (menuItems, n) -> Pair.create(menuItems.second, n))
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(pair -> {
					highlightSelected(listView.findViewWithTag(pair.second));
					highlightSelected(listView.findViewWithTag(pair.first));
				}));
		// unsubscribeOnDestroyView returns the adapter it is given, so its menu subscription ends
		// when the view is destroyed.
		listView.setAdapter(unsubscribeOnDestroyView(new MenuAdapter(menuItems)));
	}

	private void showLogin() {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			AuthActivity.Companion.start(activity);
		}
	}

	/**
	 * Logs the session out, then tracks an SSO event.
	 */
	private void logout() {
		RuutuApplication.services.account().session().setLoggedIn(false);
		Tracker.instance.track(TrackerEvent.SSO, RuutuApplication.instance.context());
	}

	/**
	 * Compares by identity, so only the row whose tag is the exact selected instance gets
	 * highlighted; a null view is ignored.
	 */
	private void highlightSelected(View view) {
		if (view == null) return;
		MenuItem item = (MenuItem) view.getTag();
		if (selectedItem.get() == item) {
			view.setBackgroundResource(R.drawable.menu_item_background_selected);
		} else {
			view.setBackground(null);
		}
	}

	private void openSettings() {
		Activity activity = getActivity();
		if (activity != null) {
			Intent intent = new Intent(activity, SettingsActivity.class);
			activity.startActivity(intent);
		}
	}

	/**
	 * Logs a "navi" analytics event with the item label. ActionDispatcher is then given one
	 * handler for each action kind: URL, page or function.
	 */
	private void onMenuItemClicked(MenuItem i) {
		if (i == null) return;

		Analytics2.instance.trackEvent("navi", i.label != null ? i.label.toString() : "",
				RuutuApplication.instance.context());

		new ActionDispatcher(i.action)
				.onUrlAction((UrlAction urlAction) -> handleUrlAction(urlAction))
				.onPageAction((PageAction pageAction) -> handlePageAction(i, pageAction))
				.onFunctionAction((FunctionAction functionAction) -> handleFunctionAction(functionAction));
	}

	private void handleUrlAction(UrlAction urlAction) {
		AppLog.debug(TAG, "handleMenuItem urlAction " + urlAction.url);
		UrlOpener.open(getActivity(), urlAction.url);
	}

	private void handlePageAction(MenuItem i, PageAction pageAction) {
		AppLog.debug(TAG, "handleMenuItem pageAction " + pageAction.pageId);
		// Page navigation sets only the selection; observers of selectionChanges then see the new
		// item.
		selectedItem.set(i);
	}

	private void handleFunctionAction(FunctionAction functionAction) {
		AppLog.debug(TAG, "handleMenuItem functionAction " + functionAction.name);
		// Any other function name does nothing here.
		if ("logout".equals(functionAction.name)) {
			logout();
		} else if ("settings".equals(functionAction.name)) {
			openSettings();
		}
	}

}
