/*
 * Loads a numbered page of components from the content repository and hands it to the base class
 * through setComponents. Page numbers arrive through setPage, which LoadPageEvent actions also
 * use. A refresh re-emits the current page after clearing the repository cache. Both sources feed
 * one pipeline built in onCreate, whose switchMap drops an earlier page load when a newer page
 * number arrives.
 */
package fi.pridarel.ruutu.fragment;

import android.os.Bundle;
import android.util.Pair;

import fi.pridarel.common.util.rx.RetryWithDelay;
import fi.pridarel.common.util.diagnostics.logging.AppLog;
import fi.pridarel.ruutu.model.components.Component;
import fi.pridarel.ruutu.model.actions.ActionData;
import fi.pridarel.ruutu.model.actions.LoadPageEvent;
import fi.pridarel.ruutu2.RuutuApplication;

import java.util.List;

import rx.Observable;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

public class PageFragment extends AbstractComponentFragment {
  private static final String logTag = "PageFragment";

  private final PublishSubject<Void> reloadEvents = PublishSubject.create();
  /**
   * Starts at -1 and replays the latest page number to takeCurrentPage and to getPageNumbers
   * subscribers.
   */
  private final BehaviorSubject<Integer> pageNumbers = BehaviorSubject.create(-1);

  public PageFragment() {
    super(true);
  }

  public void setPage(int page) {
    pageNumbers.onNext(page);
  }

  /**
   * distinctUntilChanged applies only to numbers from setPage, so a reload of the same page still
   * passes through the merge. skip(1) drops the scan seed (-1, -1), so no load starts from the
   * seed itself.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A reload replays the current page after clearing the cache;
    // scan keeps the previous page next to the requested one
    addSubscription(pageNumbers
      .distinctUntilChanged()
      .subscribeOn(Schedulers.computation())
      .mergeWith(reloadEvents
                   .flatMap(v -> takeCurrentPage(v))
                   .observeOn(Schedulers.io())
                   .doOnNext(page -> clearCache(page)))
      .scan(Pair.create(-1, -1), (p, n) -> nextPagePair(p, n))
      .skip(1)
      .switchMap(page -> loadPage(page))
      .subscribe(this::forwardParams));
  }

  /**
   * Each reload event takes the latest page number once, which works because pageNumbers is a
   * BehaviorSubject.
   */
  private Observable takeCurrentPage(Void v) {
    return pageNumbers.take(1);
  }

  private static void clearCache(Integer v) {
    RuutuApplication.Companion.contentRepository().clearCache();
  }

  /**
   * Shifts the pair along: with the previous pair (-1, 2) and n = 5 the result is (2, 5), so
   * second is always the page to load.
   */
  private static Pair nextPagePair(Pair page, Integer n) {
    return Pair.create(page.second, n);
  }

  /**
   * Runs for each pair that reaches switchMap: it logs, calls startLoading, then fetches
   * page.second and repackages the result with pairWithList.
   */
  private Observable loadPage(Pair page) {
    AppLog.info(logTag, "load page " + page.second);
    startLoading();

    return fetchPage((int) page.second)
      .map(list -> pairWithList(page, list));
  }

  /**
   * Keeps only the requested page number, so pair (2, 5) with list L becomes (5, L).
   */
  private static Pair pairWithList(Pair page, List list) {
    return Pair.create(page.second, list);
  }

  /**
   * Passes the component list along with the page number as text, for example "5".
   */
  private void forwardParams(Pair page) {
    setComponents((List<Component>) page.second, String.valueOf(page.first));
  }

  public Observable<Integer> getPageNumbers() {
    return pageNumbers.asObservable();
  }

  /**
   * The repository stream is wrapped in RetryWithDelay(3, 1000) before componentMapper turns it
   * into components.
   */
  private Observable<List<Component>> fetchPage(int n) {
    return RuutuApplication.Companion.componentMapper()
                                     .toComponents(RuutuApplication.Companion.contentRepository().loadPage(n)
                                                                             .retryWhen(new RetryWithDelay(3, 1000)), this);
  }

  @Override
  protected void onRefresh() {
    reloadEvents.onNext(null);
  }

  /**
   * Returns true only for LoadPageEvent, which becomes a page change; every other action returns
   * false.
   */
  @Override
  protected boolean handleAction(ActionData action) {
    if (action instanceof LoadPageEvent) {
      setPage(((LoadPageEvent) action).page);
      return true;
    } else {
      return false;
    }
  }
}
