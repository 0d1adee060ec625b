package rows;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import fi.pridarel.ruutu2.tvviews.legacy.fragment.RowItem;
import rx.Observable;

public final class RowObservables {
    private RowObservables() {
    }

    /** The rows that have results, in order, once every row has loaded (and again as any reloads). */
    public static Observable<List<RowItem>> combine(List<RowItem> rows) {
        if (rows.isEmpty()) return Observable.just(Collections.emptyList());
        List<Observable<?>> loads = new ArrayList<>();
        for (RowItem row : rows) loads.add(row.results.load());
        return Observable.combineLatest(loads, loaded -> {
            List<RowItem> shown = new ArrayList<>();
            for (RowItem row : rows) if (row.results.size() > 0) shown.add(row);
            return shown;
        });
    }
}
