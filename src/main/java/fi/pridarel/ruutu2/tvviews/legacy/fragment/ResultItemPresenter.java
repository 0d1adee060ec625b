/*
 * Binds search result cards at the same 313 by 176 image size as the home cards, with the result's
 * title and image.
 */
package fi.pridarel.ruutu2.tvviews.legacy.fragment;

import android.view.ViewGroup;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;

/** A {@link ResultItem} as an image card with its title. */
public class ResultItemPresenter extends Presenter {
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        ImageCardView card = new ImageCardView(parent.getContext());
        card.setFocusable(true);
        card.setMainImageDimensions(313, 176);
        return new ViewHolder(card);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        ImageCardView card = (ImageCardView) viewHolder.view;
        // Every bound item must be a ResultItem; any other type throws ClassCastException.
        ResultItem result = (ResultItem) item;
        card.setTitleText(result.title);
        // Clearing when there is no image stops a recycled card from keeping an earlier result's
        // image.
        if (result.imageUrl != null) Glide.with(card).load(result.imageUrl).into(card.getMainImageView());
        else Glide.with(card).clear(card.getMainImageView());
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ((ImageCardView) viewHolder.view).setMainImage(null);
    }
}
