/*
 * Holds a page's state in three BehaviorSubjects (params, components, loading) and, when the view
 * is created, shows it through a child fragment placed in the components container. Subclasses
 * drive loading with startLoading, then setComponents, and the child calls doneLoading once it has
 * loaded. Each component list is first filtered against the current client config's features. A
 * list of one component whose type passes isComponentVisible goes to an AllItemsFragment; any
 * other list goes to a ComponentsFragment. Every child that is used is pushed to a subject so that
 * the latest params are forwarded to it.
 */
package fi.pridarel.ruutu.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.thirdpresence.ruutu.R;

import fi.pridarel.core.data.model.ClientConfig;
import fi.pridarel.core.app.base.BaseFragment;
import fi.pridarel.core.app.util.collection.CollectionUtils;
import fi.pridarel.core.app.util.log.AppLog;
import fi.pridarel.ruutu.activities.AllItemsActivity;
import fi.pridarel.ruutu.model.component.AllItemsComponent;
import fi.pridarel.ruutu.model.component.Component;
import fi.pridarel.ruutu.model.action.ActionData;
import fi.pridarel.ruutu2.RuutuApplication;

import hu.akarnokd.rxjava.interop.RxJavaInterop;

import io.reactivex.BackpressureStrategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

public abstract class AbstractComponentFragment extends BaseFragment {

    /**
     * Applied only when a new ComponentsFragment is created, which then gets onRefresh as its
     * refresh listener.
     */
    private final boolean refreshEnabled;
    private static final String TAG = "AbstractComponentFragment";
    /**
     * BehaviorSubjects replay their latest value, so subscriptions made in a later onCreateView
     * start from the current params, components and loading flag; they start as an empty map, an
     * empty list and false.
     */
    private final BehaviorSubject<HashMap<String, String>> paramsSubject =
            BehaviorSubject.create(new HashMap<>());
    private final BehaviorSubject<List<Component>> componentsSubject =
            BehaviorSubject.create(Collections.emptyList());
    private final BehaviorSubject<Boolean> loadingSubject = BehaviorSubject.create(false);
    /**
     * Read by the components subscriber when it handles an emission, so it must be set before the
     * list is emitted.
     */
    private String pageTitle = null;

    protected AbstractComponentFragment(boolean refreshEnabled) {
        this.refreshEnabled = refreshEnabled;
    }

    public void setParams(HashMap<String, String> params) {
        paramsSubject.onNext(params);
    }

    protected void startLoading() {
        AppLog.debug(TAG, "startLoadingComponents");
        // Shows the page loader through the loadingSubject subscription made in onCreateView.
        loadingSubject.onNext(true);
        // A single placeholder component is shown while loading
        componentsSubject.onNext(Collections.singletonList(Component.LOADING));
    }

    protected void setComponents(List<Component> components, String pageTitle) {
        AppLog.debug(TAG, "setComponents " + components.size());
        // Assigned before onNext because the subscriber passes this field to the child along with
        // the list.
        this.pageTitle = pageTitle;
        componentsSubject.onNext(components);
    }

    protected void doneLoading() {
        AppLog.debug(TAG, "doneLoadingComponents");
        loadingSubject.onNext(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the subjects and their values across view recreation, and
        // each onCreateView subscribes to them again.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page, container, false);
        // Emits each child the components subscriber targets; combineLatest pairs it with the
        // latest params, so nothing is forwarded until a child has been emitted.
        PublishSubject<Fragment> subject = PublishSubject.create();
        addSubscription(Observable.combineLatest(paramsSubject, subject, Pair::create)
                .subscribeOn(Schedulers.computation())
                .subscribe(pair -> forwardParams(pair)));
        FragmentManager manager = getFragmentManager();
        addSubscription(observeComponents(componentsSubject)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(components -> {
                    // The current child is reused when it already has the needed type; otherwise
                    // it is replaced.
                    Fragment current = manager.findFragmentById(R.id.components_container);
                    // Example: [A] with A.type in the supported set uses AllItemsFragment; [A, B],
                    // an empty list, or [A] with an unsupported type uses ComponentsFragment.
                    if (components.size() == 1 && isComponentVisible(components.get(0))) {
                        AllItemsFragment fragment;
                        if (current instanceof AllItemsFragment) {
                            fragment = (AllItemsFragment) current;
                        } else {
                            fragment = new AllItemsFragment();
                            // commitAllowingStateLoss does not throw when state was already saved,
                            // but this change can then be lost on restore.
                            manager.beginTransaction()
                                    .replace(R.id.components_container, fragment)
                                    .commitAllowingStateLoss();
                        }
                        // The child calls back when loaded, which emits false and hides the
                        // loader.
                        fragment.setOnLoadedAction(this::doneLoading);
                        // Triggers forwardParams for this child through the combineLatest
                        // subscription.
                        subject.onNext(fragment);
                        // The cast relies on every component accepted by isComponentVisible being
                        // an AllItemsComponent, and overrides must keep that true.
                        fragment.setComponent((AllItemsComponent) components.get(0), pageTitle);
                        fragment.setParams(paramsSubject.getValue());
                    } else {
                        ComponentsFragment fragment;
                        if (current instanceof ComponentsFragment) {
                            fragment = (ComponentsFragment) current;
                        } else {
                            fragment = new ComponentsFragment();
                            // The refresh listener and action filter are set only on a new
                            // fragment, and a reused one keeps the ones it already has.
                            if (refreshEnabled) {
                                fragment.setOnRefreshListener(this::onRefresh);
                            }
                            // Unless overridden, isActionVisible returns false for every action.
                            fragment.setActionFilter(this::isActionVisible);
                            manager.beginTransaction()
                                    .replace(R.id.components_container, fragment)
                                    .commitAllowingStateLoss();
                        }
                        fragment.setOnLoadedAction(this::doneLoading);
                        subject.onNext(fragment);
                        fragment.setComponents(components, pageTitle);
                    }
                }));
        View loader = view.findViewById(R.id.page_loader);
        addSubscription(loadingSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loading -> setLoaderVisible(loader, loading)));
        return view;
    }

    /**
     * The Pair is raw, so both values are cast here, and any child of another type is ignored.
     */
    private static void forwardParams(Pair pair) {
        Fragment fragment = (Fragment) pair.second;
        if (fragment instanceof AllItemsFragment) {
            ((AllItemsFragment) fragment).setParams((HashMap<String, String>) pair.first);
        } else if (fragment instanceof ComponentsFragment) {
            ((ComponentsFragment) fragment).setParams((HashMap<String, String>) pair.first);
        }
    }

    private static void setLoaderVisible(View view, Boolean loading) {
        view.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * By default a lone component gets the full-page list only if its type is in
     * AllItemsActivity.supportedItemTypes.
     */
    protected boolean isComponentVisible(Component component) {
        return AllItemsActivity.supportedItemTypes.contains(component.type);
    }

    protected boolean isActionVisible(ActionData componentData) {
        return false;
    }

    protected void onRefresh() { }

    /**
     * No list is emitted until the client config emits. Each distinct config re-filters the latest
     * components, and switchMap drops the mapping made for the previous config. The v2 stream is
     * converted with BackpressureStrategy.ERROR.
     */
    public static Observable<ArrayList<Component>> observeComponents(Observable<List<Component>> components) {
        return RxJavaInterop.toV1Observable(
                RuutuApplication.appGraph.getServices().getConfigManager().observeClientConfig(),
                BackpressureStrategy.ERROR).distinctUntilChanged()
                .switchMap(config -> mapComponents(components, config));
    }

    private static Observable<ArrayList<Component>> mapComponents(
            Observable<List<Component>> components, ClientConfig clientConfig) {
        return components.map(component -> filterComponents(clientConfig, component));
    }

    private static boolean isComponentAvailable(ClientConfig clientConfig, Component component) {
        return component.isAvailable(clientConfig.getFeatures());
    }

    private static ArrayList<Component> filterComponents(ClientConfig clientConfig,
                                                         List<Component> components) {
        // Keeps only the components whose isAvailable accepts the config's features.
        return CollectionUtils.filter(components, component -> isComponentAvailable(clientConfig, component));
    }
}
