/*
 * Listens for focus changes among search results and logs the title of each result that gains
 * focus.
 */
package fi.pridarel.ruutu2.tvviews.legacy.fragment;

import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import logging.AppLogger;

/** Logs the search result the focus moves to. */
public class SearchProvider implements OnItemViewSelectedListener {
    @Override
    public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        // Selections of anything other than a ResultItem, such as an empty row, are not logged.
        if (item instanceof ResultItem) AppLogger.debug("SearchProvider", "selected " + ((ResultItem) item).title);
    }
}
