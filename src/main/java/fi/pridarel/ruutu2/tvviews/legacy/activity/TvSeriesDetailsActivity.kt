/*
 * Hosts the TV series details screen, whose onCreate only inflates the layout. The companion
 * offers four ways to open it: by numeric id under the series_item_id extra, or by a whole Series
 * under the series_item_extra extra. Each of these comes either as a plain launch or as a
 * shared-element transition from a card's main image.
 */
package fi.pridarel.ruutu2.tvviews.legacy.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment
import com.thirdpresence.ruutu.R
import fi.pridarel.ruutu2.tvviews.browsing.BaseTvActivity
import app.guide.Series
import androidx.leanback.widget.ImageCardView as DetailsViewHolder

class TvSeriesDetailsActivity : BaseTvActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.tv_activity_series_details)
    }

    companion object {

        fun createIntent(id: Int, context: Context): Intent {
            val intent = Intent(context, TvSeriesDetailsActivity::class.java)

            intent.putExtra("fi.pridarel.ruutu.series_item_id", id)
            // SINGLE_TOP together with CLEAR_TOP reuses an existing instance in the task and
            // clears the activities above it, instead of stacking a second details screen.
            // createIntent only builds the intent, and the caller must start it.
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP

            return intent
        }

        fun startFromCard(id: Int,
                          cardView: DetailsViewHolder,
                          fragment: Fragment) {
            // A fragment that is not attached has no activity, so nothing is started.
            fragment.activity?.also {
                val detailsIntent = Intent(it.baseContext, TvSeriesDetailsActivity::class.java)

                detailsIntent.putExtra("fi.pridarel.ruutu.series_item_id", id)

                // Animation for the transition between the card and the series details screen.
                val transitionName = "t_for_transition"

                // The card's main image is the shared element under transitionName. The details
                // layout needs a view with the same transition name for the image to animate
                // across.
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        it, cardView.getMainImageView(), transitionName)

                it.startActivity(detailsIntent, options.toBundle())
            }
        }

        fun startWithItem(item: Series, context: Context) {
            val intent = Intent(context, TvSeriesDetailsActivity::class.java)
            // Only the Series object is put in the intent, under a different key from the id
            // variants, and no flags are set, unlike createIntent.
            intent.putExtra("fi.pridarel.ruutu.series_item_extra", item)
            context.startActivity(intent)
        }

        fun startFromCardWithItem(item: Series,
                                  cardView: DetailsViewHolder,
                                  fragment: Fragment) {
            fragment.activity?.also {
                // Same as startFromCard, except that the whole Series is passed instead of its id.
                val detailsIntent = Intent(it.baseContext, TvSeriesDetailsActivity::class.java)

                detailsIntent.putExtra("fi.pridarel.ruutu.series_item_extra", item)

                // Animation for the transition between the card and the series details screen.
                val transitionName = "t_for_transition"

                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        it, cardView.getMainImageView(), transitionName)

                it.startActivity(detailsIntent, options.toBundle())
            }
        }
    }
}
