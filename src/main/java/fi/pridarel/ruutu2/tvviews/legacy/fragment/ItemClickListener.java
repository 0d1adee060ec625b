/*
 * A click listener that also acts as an rx Subscription. Its fragment field is both the source of
 * the activity to launch from and the subscription flag: null means unsubscribed. A click on a
 * Programme launches the TV player, and every other item is ignored.
 */
package fi.pridarel.ruutu2.tvviews.legacy.fragment;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import app.video.Programme;
import fi.pridarel.ruutu2.tvviews.player.TvPlayerEnvironmentActivity;
import rx.Subscription;

/** Plays a clicked episode in the TV player; once unsubscribed it lets go of the fragment and does nothing. */
public class ItemClickListener implements OnItemViewClickedListener, Subscription {
    private Fragment fragment;

    public ItemClickListener(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        // Once the fragment has been cleared by unsubscribe, clicks are ignored.
        if (fragment != null && item instanceof Programme) {
            TvPlayerEnvironmentActivity.Companion.launch((Programme) item, fragment.getActivity());
        }
    }

    @Override
    public void unsubscribe() {
        // Dropping the reference lets the fragment be collected even while the listener stays
        // attached to a view.
        fragment = null;
    }

    @Override
    public boolean isUnsubscribed() {
        return fragment == null;
    }
}
