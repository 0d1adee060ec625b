/*
 * Sends queries set through setQuery, each with a delay value, into the content repository search
 * and shows the resulting components through the base class. Results are observed on the main
 * thread, and each one replaces the components and sets a search_term param.
 */
package fi.pridarel.ruutu.fragment;

import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import fi.pridarel.common.util.rx.RetryWithDelay;
import fi.pridarel.ruutu.model.components.Component;
import fi.pridarel.ruutu2.RuutuApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;

public class SearchFragment extends AbstractComponentFragment {
  /**
   * Seeded with an empty query and zero delay, so search gets a value as soon as it subscribes.
   */
  private final BehaviorSubject<Pair<String, Long>> queryEvents = BehaviorSubject.create(Pair.create("", 0L));

  public SearchFragment() {
    super(false);
  }

  public void setQuery(String query, long delay) {
    queryEvents.onNext(Pair.create(query, delay));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);

    startLoading();

    // An error is only logged, and after it this subscription receives nothing more, so later
    // setQuery calls have no effect until the fragment is created again.
    addSubscription(
      RuutuApplication.Companion.componentMapper()
                                .toComponents(RuutuApplication.Companion.contentRepository().search(queryEvents)
                                                                        .retryWhen(new RetryWithDelay(3, 1000)), this)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::forwardParams, throwable -> Log.e("SearchFragment", "Search failed", throwable)));
  }

  /**
   * params.first is the query string and params.second the component list. startLoading runs
   * before the params and components are set.
   */
  private void forwardParams(Pair params) {
    Map<String, String> paramMap = new HashMap<>();
    paramMap.put("search_term", (String) params.first);

    startLoading();
    setParams(paramMap);
    setComponents((List<Component>) params.second, "Search autocomplete");
  }

  @Override
  protected boolean isComponentVisible(Component component) {
    // Reports no component as visible, whatever its type.
    return false;
  }
}
