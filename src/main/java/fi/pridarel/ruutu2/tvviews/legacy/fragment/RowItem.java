package fi.pridarel.ruutu2.tvviews.legacy.fragment;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;

import components.SearchItem;

/** A row of search results under its search item's label. */
public class RowItem extends ListRow {
    public final SearchResultRow results;
    public final SearchItem searchItem;

    public RowItem(HeaderItem header, SearchResultRow results, SearchItem searchItem) {
        super(header, results);
        this.results = results;
        this.searchItem = searchItem;
    }
}
