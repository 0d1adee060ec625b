package fi.pridarel.ruutu2.tvviews.legacy.fragment;

import androidx.leanback.widget.ArrayObjectAdapter;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/** The result cards of one search item; they are loaded when {@link #load()} is subscribed. */
public class SearchResultRow extends ArrayObjectAdapter {
    private final Observable<List<ResultItem>> results;

    SearchResultRow(Observable<List<ResultItem>> results) {
        super(new ResultItemPresenter());
        this.results = results;
    }

    /** Emits this row once its results are in it. */
    public Observable<SearchResultRow> load() {
        return results.observeOn(AndroidSchedulers.mainThread()).map(items -> {
            clear();
            addAll(0, items);
            return this;
        });
    }
}
