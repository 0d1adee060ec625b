/*
 * Builds a vertical layout with a title TextView and a description TextView, found again by their
 * ids on each bind. Binding wraps the item in a DetailsOverviewRow and passes it to formatTitle,
 * which subclasses can override. The default title is String.valueOf of the item, and the
 * description is filled only when the item is a Series.
 */
package fi.pridarel.ruutu2.tvviews.legacy.fragment;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.Presenter;

import com.thirdpresence.ruutu.R;

import app.guide.Series;

/** The title (as {@link #formatTitle} gives it) and description of a details overview row's item. */
public class DetailsDescriptionPresenter extends Presenter {
    /**
     * The ids set here let onBindViewHolder find both views without a custom ViewHolder.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        LinearLayout layout = new LinearLayout(parent.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(parent.getContext());
        title.setId(R.id.title);
        layout.addView(title);
        TextView description = new TextView(parent.getContext());
        description.setId(R.id.description);
        layout.addView(description);
        return new ViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // The overview row presenter binds the row's item.
        ((TextView) viewHolder.view.findViewById(R.id.title)).setText(formatTitle(new DetailsOverviewRow(item)));
        // The description is filled only for Series items.
        if (item instanceof Series) {
            ((TextView) viewHolder.view.findViewById(R.id.description)).setText(((Series) item).description);
        }
    }

    /**
     * Nothing is held apart from the text views, so there is nothing to release on unbind.
     */
    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }

    protected String formatTitle(DetailsOverviewRow row) {
        // String.valueOf gives "null" for a null item instead of throwing.
        return String.valueOf(row.getItem());
    }
}
