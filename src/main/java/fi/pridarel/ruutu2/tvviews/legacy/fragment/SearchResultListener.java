/*
 * Routes leanback item clicks on search results: a ResultItem opens itself from its card view,
 * while any other item, and every click after unsubscribing, goes to the inherited
 * ItemClickListener handling.
 */
package fi.pridarel.ruutu2.tvviews.legacy.fragment;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

/** Opens a clicked search result (other items as {@link ItemClickListener} does); once unsubscribed it does nothing. */
public class SearchResultListener extends ItemClickListener {

    public SearchResultListener(Fragment fragment) {
        super(fragment);
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        // isUnsubscribed comes from the base class and is checked first, so even a ResultItem
        // falls through once unsubscribed; the cast assumes results are drawn as ImageCardViews.
        if (!isUnsubscribed() && item instanceof ResultItem) {
            ((ResultItem) item).open((ImageCardView) itemViewHolder.view);
        } else {
            super.onItemClicked(itemViewHolder, item, rowViewHolder, row);
        }
    }
}
