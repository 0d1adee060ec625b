/*
 * Draws the loading row as a bare ProgressBar.
 */
package fi.pridarel.ruutu2.tvviews.legacy.fragment;

import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.leanback.widget.RowPresenter;

/** Shows a {@link LoadingRow} as a spinner. */
public class LoadingRowPresenter extends RowPresenter {
    public LoadingRowPresenter() {
        // A null header presenter means no header is drawn above the spinner.
        setHeaderPresenter(null);
    }

    @Override
    protected ViewHolder createRowViewHolder(ViewGroup parent) {
        return new ViewHolder(new ProgressBar(parent.getContext()));
    }
}
