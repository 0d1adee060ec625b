/*
 * Runs the leanback search screen. Text changes and submissions become (query, delay) pairs on
 * queryEvents. The content repository turns these into components, makeRows turns those into one
 * row per AllItemsComponent, and RowLoader emits the rows once they are loaded. Text changes also
 * fill up to five suggestions from the searchSuggestions cursor. Without RECORD_AUDIO, voice
 * search is launched as an activity with request code 16, and its result comes back through
 * onActivityResult. Subscriptions made through track are kept in one set and all unsubscribed in
 * onDestroy.
 */
package fi.pridarel.ruutu.fragment.tv;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v17.leanback.widget.aa;
import android.support.v17.leanback.widget.ak;
import android.support.v17.leanback.widget.al;
import android.support.v17.leanback.widget.ao;
import android.support.v17.leanback.widget.at;
import android.util.Pair;
import android.view.View;

import com.thirdpresence.ruutu.R;

import fi.pridarel.common.util.rx.SubscriptionUtils;
import fi.pridarel.common.util.rx.RetryWithDelay;
import fi.pridarel.common.util.diagnostics.AppEvent;
import fi.pridarel.common.util.diagnostics.logging.AppLog;
import fi.pridarel.common.util.diagnostics.logging.ErrorBus;
import fi.pridarel.ruutu.model.components.AllItemsComponent;
import fi.pridarel.ruutu.model.components.Component;
import fi.pridarel.ruutu2.RuutuApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;

public class TvSearchFragment extends android.support.v17.leanback.app.q
    implements android.support.v17.leanback.app.q.b_2 {
  private static final String logTag = "fi.pridarel.ruutu.fragment.tv.TvSearchFragment";

  /**
   * Seeded with an empty query and zero delay; typed text is sent with 1000 and submitted text
   * with 0.
   */
  private final BehaviorSubject<Pair<String, Long>> queryEvents = BehaviorSubject.create(Pair.create("", 0L));
  private android.support.v17.leanback.widget.d rowsAdapter;
  private SearchProvider searchProvider;
  /**
   * Collects every subscription passed to track so onDestroy can end them together.
   */
  private final HashSet<Subscription> subscriptions = new HashSet<>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    android.support.v17.leanback.widget.j presenterSelector = new android.support.v17.leanback.widget.j();
    presenterSelector.a(CardListRow.class, new CardListRowPresenter());
    presenterSelector.a(ak.class, new al());
    rowsAdapter = new android.support.v17.leanback.widget.d(presenterSelector);
    ComponentNameRecognizer componentNameRecognizer = new ComponentNameRecognizer(this);
    // makeRows uses the provider to build row adapters; it is given the recognizer, this fragment
    // and the value 10.
    searchProvider = new SearchProvider(componentNameRecognizer, this, 10);

    a(this);

    a(new ItemSelectedListener());

    // track returns the listener itself, so it is registered and remembered in one expression.
    a((at) track(new ItemClickedListener(this)));

    AppLog.info(logTag, "User is initiating a search. Do we have RECORD_AUDIO permission? " +
                        hasPermission("android.permission.RECORD_AUDIO"));

    // Without the permission, the lambda passed to the base class calls startVoiceSearch; with it,
    // nothing is passed here.
    if (!hasPermission("android.permission.RECORD_AUDIO")) {
      AppLog.info(logTag, "Does not have RECORD_AUDIO, using SpeechRecognitionCallback");
      a(() -> startVoiceSearch());
    } else {
      AppLog.info(logTag, "We DO have RECORD_AUDIO");
    }

    // switchMap drops row loading for an older result once a newer result arrives. Rows are
    // applied on the main thread, and errors are published to ErrorBus.
    track(RuutuApplication.Companion.componentMapper()
              .toComponents(RuutuApplication.Companion.contentRepository().search(queryEvents)
                                                      .retryWhen(new RetryWithDelay(3, 1000)), this)
              .map(this::makeRows)
              .switchMap(search -> RowLoader.whenLoaded(search))
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(this::updateRows,
                         e -> ErrorBus.instance.publisher().onNext(new AppEvent("Search failed", e))));
  }

  private void startVoiceSearch() {
    try {
      // 16 is the request code matched in onActivityResult
      startActivityForResult(b(), 16);
    } catch (ActivityNotFoundException e) {
      ErrorBus.instance.publisher().onNext(new AppEvent("Cannot find activity for speech recognizer", e));
    }
  }

  private void updateRows(List rows) {
    rowsAdapter.a();
    rowsAdapter.a(0, rows);
  }

  /**
   * Example: a result of three components, two of them AllItemsComponent and one of those getting
   * a null adapter from searchProvider, yields a single row. Each row adapter gets an empty
   * current-params map and a global map with search_term set to the query.
   */
  private List<ComponentListRow> makeRows(Pair<String, List<Component>> params) {
    AppLog.info(logTag, "makeRows " + params.first + " " + params.second.size());

    Map<String, String> extra = new HashMap<>();
    extra.put("search_term", (String) params.first);

    List<ComponentListRow> newRows = new ArrayList<>();
    for (Component c : params.second) {
      if (c instanceof AllItemsComponent) {
        AllItemsComponent component = (AllItemsComponent) c;
        Observable<Map<String, String>> currentParams = Observable.just(new HashMap<>());
        Observable<Map<String, String>> globalParams = Observable.just(extra);
        ComponentAdapter adapter = searchProvider.adapterFor(component, currentParams, globalParams);

        if (adapter != null){
          newRows.add(new ComponentListRow(new aa(component.title.toString()), adapter, component));
        }
      }
    }
    return newRows;
  }

  @Override
  public void onDestroy() {
    // Subscriptions are ended before super.onDestroy runs.
    SubscriptionUtils.unsubscribe(subscriptions);

    super.onDestroy();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Other request codes are ignored. On RESULT_OK the returned data goes to a(data, true). Any
    // other result code moves focus to the speech orb, but only when hasResults is false.
    if (requestCode == 16) {
      switch (resultCode) {
        case Activity.RESULT_OK:
          a(data, true);
          break;
        default:
          if (!hasResults()) {
            AppLog.info(logTag, "Voice search canceled");
            final View orb = getView().findViewById(R.id.lb_search_bar_speech_orb);
            orb.requestFocus();
          }
          break;
      }
    }
  }

  @Override
  public ao a() {
    return rowsAdapter;
  }

  @Override
  public boolean a(String newQuery) {
    // The suggestion lookup and the query both use the lowercased text, while b(String) sends the
    // query as typed.
    final String text = newQuery.toLowerCase();

    String[] projection = new String[]{"suggest_text_1"};

    final Cursor cursor = RuutuApplication.Companion.searchSuggestions(getActivity()).query(text, projection);

    List<String> suggestions = new ArrayList<>();

    // A null cursor gives an empty suggestion list, which is still passed on. The loop stops at
    // five values, so a cursor of eight rows yields its first five.
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        do {
          String value = cursor.getString(0);
          suggestions.add(value);
        } while (cursor.moveToNext() && suggestions.size() < 5);
      }
      cursor.close();
    }

    a(suggestions);

    AppLog.info(logTag, String.format("Search text changed: %s", text));
    queryEvents.onNext(Pair.create(text, 1000L));

    return true;
  }

  @Override
  public boolean b(String query) {
    AppLog.info(logTag, String.format("Search text submitted: %s", query));
    queryEvents.onNext(Pair.create(query, 0L));
    return true;
  }

  /**
   * onActivityResult uses this to decide whether focus goes to the speech orb.
   */
  public boolean hasResults() {
    return rowsAdapter.d() > 0;
  }

  /**
   * Checks the permission for this app's own package; it needs the fragment attached, since
   * getActivity supplies the context.
   */
  private boolean hasPermission(final String permission) {
    final Context context = getActivity();
    return PackageManager.PERMISSION_GRANTED == context.getPackageManager().checkPermission(permission, context.getPackageName());
  }

  @Deprecated
  private <T extends Subscription> T track(T subscription) {
    SubscriptionUtils.add(subscriptions, subscription);
    return subscription;
  }

}
