/*
 * Leanback search screen that turns typed or spoken queries into result rows and text completions.
 * Query text goes into queryRelay with a delay, is debounced and deduplicated, and is combined
 * with the resolved search structure. Each SearchItem then becomes a row through RowBuilder, and
 * the newest row set replaces the adapter contents on the main thread. Each text change also looks
 * up at most five stored suggestions on an IO thread.
 */
package fi.pridarel.ruutu2.tvviews.legacy.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Pair;

import androidx.leanback.app.SearchSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;

import fi.pridarel.browsing.structure.StructureApiRepository;

import com.thirdpresence.ruutu.R;

import components.Component;
import components.ComponentResolver;
import components.ResultGroup;
import components.SearchItem;

import config.ConfigStore;

import fi.pridarel.ruutu2.RuutuApplication;
import fi.pridarel.ruutu2.repository.searchsuggestion.SearchSuggestionDatabase;

import formatting.Formatter;

import hu.akarnokd.rxjava.interop.RxJavaInterop;

import io.reactivex.BackpressureStrategy;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import logging.AppLogger;
import logging.ErrorLog;

import rows.RowObservables;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;

import subscriptions.SubscriptionHelper;

import text.TextChecks;

public class TvSearchFragment
        extends SearchSupportFragment
        implements SearchSupportFragment.SearchResultProvider {
    private static final String TAG = TvSearchFragment.class.getName();
    /**
     * Holds the latest query text and its debounce delay in milliseconds. The initial pair has
     * zero delay, so the pipeline gets a query as soon as it subscribes.
     */
    private final BehaviorSubject<Pair<String, Long>> queryRelay = BehaviorSubject.create(Pair.create("", 0L));
    private final HashSet<Subscription> subscriptions = new HashSet<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    SearchSuggestionDatabase suggestionDatabase;

    private ArrayObjectAdapter resultsAdapter;
    private RowBuilder rowBuilder;
    ConfigStore configStore;
    StructureApiRepository apiService;

    private boolean hasPermission(final String permission) {
        Context activity = getActivity();
        PackageManager packageManager = activity.getPackageManager();
        return packageManager.checkPermission(permission, activity.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    private void startSpeechRecognition() {
        try {
            // Request code 16 is matched again in onActivityResult. If the device has no
            // recognizer activity, the failure is only reported.
            startActivityForResult(getRecognizerIntent(), 16);
        } catch (ActivityNotFoundException e) {
            ErrorLog.report("Cannot find activity for speech recognizer", e);
        }
    }

    /**
     * A zero delay, or text that TextChecks.isEmpty accepts, releases the query at once; otherwise
     * it waits. For example, typed "abc" with 1000 is emitted only if no other query arrives
     * within one second.
     */
    private static Observable<?> debounceDelay(Pair pair) {
        return TextChecks.isEmpty((String) pair.first) || (Long) pair.second == 0L ?
                Observable.just(null) :
                Observable.timer((Long) pair.second, TimeUnit.MILLISECONDS);
    }

    private static String extractQueryText(Pair pair) {
        return (String) pair.first;
    }

    /**
     * Keeps top-level SearchItems and flattens one level of ResultGroups formatted as
     * SearchResults. For example, [SearchItem A, such a group {B, C}, any other component] gives
     * [A, B, C]. Group members are added whatever their type; makeRows later skips those that are
     * not SearchItems.
     */
    private static List<Component> collectSearchResults(List res) {
        List<Component> results = new ArrayList<>();
        for (Component c : (List<Component>) res) {
            if (c instanceof SearchItem)
                results.add(c);
            if (c instanceof ResultGroup && c.formatter == Formatter.SearchResults)
                results.addAll(((ResultGroup) c).components);
        }
        return results;
    }

    private void showResults(List rows) {
        // The whole result set is replaced each time a new row list arrives; rows are never
        // merged.
        resultsAdapter.clear();
        resultsAdapter.addAll(0, rows);
    }

    private void loadSuggestions(String text) {
        String query = "";
        // Texts shorter than three characters query with an empty pattern, while "abc" becomes
        // "%abc%".
        if (text.length() >= 3) {
            query = "%" + text + "%";
        }

        Cursor cursor = suggestionDatabase.getSuggestionDao().queryByPayload(query);
        List<String> suggestions = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            // The do-while adds the first row before checking, then stops at five suggestions or
            // when rows run out. The text comes from cursor column 2.
            do {
                suggestions.add(cursor.getString(2));
            } while (cursor.moveToNext() && suggestions.size() < 5);
        }
        if (cursor != null) {
            cursor.close();
        }

        displayCompletions(suggestions);
    }

    private List<RowItem> makeRows(Pair<String, List<Component>> stringListPair) {
        AppLogger.debug(TAG, "makeRows " + stringListPair.first + " " + stringListPair.second.size());
        HashMap<String, String> q = new HashMap<>();
        q.put("search_term", stringListPair.first);

        List<RowItem> rows = new ArrayList<>();
        for (Component component : stringListPair.second) {
            if (component instanceof SearchItem) {
                SearchItem searchItem = (SearchItem) component;

                // Each row gets an empty map and a map holding the search term under
                // "search_term". A null row from the builder is left out.
                SearchResultRow row = rowBuilder.build(searchItem, Observable.just(new HashMap<>()), Observable.just(q));
                if (row != null) {
                    RowItem item = new RowItem(new HeaderItem(searchItem.label.toString()), row, searchItem);
                    rows.add(item);
                }
            }
        }

        return rows;
    }

    @Deprecated
    private <T extends Subscription> T trackSubscription(T sub) {
        SubscriptionHelper.add(subscriptions, sub);
        return sub;
    }

    @Override
    public ObjectAdapter getResultsAdapter() {
        return resultsAdapter;
    }

    public boolean hasResults() {
        return resultsAdapter.size() > 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 16) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    setSearchQuery(data, true);
                    break;
                default:
                    if (!hasResults()) {
                        AppLogger.debug(TAG, "Voice search canceled");
                        // After a cancelled or failed voice search with nothing shown, focus
                        // returns to the speech orb. If results are on screen, focus stays where
                        // it is.
                        getView().findViewById(R.id.lb_search_bar_speech_orb).requestFocus();
                    }
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiService = RuutuApplication.Companion.getEnv().structureRepository;
        suggestionDatabase = RuutuApplication.appComponent().getDatabase();

        ClassPresenterSelector presenterSelector = new ClassPresenterSelector();
        presenterSelector.addClassPresenter(ResultItem.class, new ResultItemPresenter());
        presenterSelector.addClassPresenter(ListRow.class, new ListRowPresenter());

        resultsAdapter = new ArrayObjectAdapter(presenterSelector);

        ResultsHelper resultHelper = new ResultsHelper(this);
        rowBuilder = new RowBuilder(resultHelper, this, 10);

        setSearchResultProvider(this);
        setOnItemViewSelectedListener(new SearchProvider());
        setOnItemViewClickedListener(trackSubscription(new SearchResultListener(this)));

        String permission = "android.permission.RECORD_AUDIO";
        AppLogger.debug(TAG, "User is initiating a search. Do we have RECORD_AUDIO permission? " + hasPermission(permission));
        // Without RECORD_AUDIO the fragment gets a callback, so voice input goes through
        // startSpeechRecognition and the system recognizer activity.
        if (!hasPermission(permission)) {
            AppLogger.debug(TAG, "Does not have RECORD_AUDIO, using SpeechRecognitionCallback");
            setSpeechRecognitionCallback(this::startSpeechRecognition);
        } else {
            AppLogger.debug(TAG, "We DO have RECORD_AUDIO");
        }

        String searchEndpoint = RuutuApplication.Companion.getEnv().pridarelEnv.getBackendProfile().getStructureApiUrl();
        // combineLatest pairs the latest distinct query with the latest resolved structure.
        // Because of distinctUntilChanged, a typed "abc" that was already emitted and is then
        // submitted as "abc" does not search again. A submit with different letter case does
        // search again, since only typed text is lowercased. switchMap drops the previous query's
        // row streams when a new pair arrives.
        trackSubscription(Observable.combineLatest(
                // typed queries wait for their delay, submitted ones pass at once
                queryRelay
                        .debounce(TvSearchFragment::debounceDelay)
                        .map(TvSearchFragment::extractQueryText)
                        .distinctUntilChanged(),
                new ComponentResolver()
                        .resolve(RxJavaInterop.toV1Observable(apiService.fetchSearchStructure(searchEndpoint, 700), BackpressureStrategy.LATEST), this)
                        .map(TvSearchFragment::collectSearchResults),
                Pair::new
        )
                .map(this::makeRows)
                .switchMap(RowObservables::combine)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showResults, e -> ErrorLog.report("Search failed", e)));
    }

    @Override
    public void onDestroy() {
        SubscriptionHelper.unsubscribeAll(subscriptions);
        super.onDestroy();
    }

    @Override
    public boolean onQueryTextChange(String query) {
        AppLogger.debug(TAG, String.format("Search text changed: %s", query));
        // Lowercasing with Locale.ROOT keeps the text independent of the device locale. Both the
        // suggestion lookup and the relay use the lowercased text.
        final String lowerCase = query.toLowerCase(Locale.ROOT);
        // The lookup runs on an IO thread and its handle goes into disposables, so lookups still
        // pending at onStop are disposed.
        disposables.add(
                Schedulers.io().scheduleDirect(() -> loadSuggestions(lowerCase))
        );
        queryRelay.onNext(Pair.create(lowerCase, 1000L));
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        AppLogger.debug(TAG, String.format("Search text submitted: %s", query));
        // Submitted text is not lowercased and carries a zero delay.
        queryRelay.onNext(Pair.create(query, 0L));
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // clear, unlike dispose, keeps the container usable, so lookups added after a later
        // restart are still tracked.
        disposables.clear();
    }
}
