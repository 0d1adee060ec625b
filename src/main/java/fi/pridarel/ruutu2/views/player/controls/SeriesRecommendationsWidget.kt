/*
 * A ConstraintLayout panel that shows series recommendations four at a time in fixed image slots.
 * A load more button pages through the list, and a close button hides the panel. Clicking a slot
 * or paging is logged to Analytics. The host learns of a pick or a close through the two callback
 * properties. bindRecommendations must run before the panel is used, since it fills the first page
 * and wires both buttons.
 */
package fi.pridarel.ruutu2.views.player.controls

import app.analytics.Analytics
import app.analytics.AnalyticsEvent
import app.analytics.ParamKey
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.transition.Slide
import androidx.transition.TransitionManager
import com.bumptech.glide.Glide
import com.thirdpresence.ruutu.R
import app.guide.Series
import image.ImageUrlModel

class SeriesRecommendationsWidget @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    var onRecommendationSelected: ((Series) -> Unit)? = null
    var onCloseRecommendations: (() -> Unit)? = null

    /**
     * The list must not be empty, because first() on zero pages throws.
     */
    fun bindRecommendations(recommendations: List<Series>) {
        // Recommendations are shown in pages of four; the load more button cycles through them
        var remaining = recommendations.chunked(4).also { showRecommendations(it.first()) }.drop(1)

        findViewById<Button>(R.id.load_more_button).setOnClickListener {
            // After the last page, paging starts over from the first. With three pages, clicks
            // show pages 2, 3, 1, 2, and so on.
            if (remaining.isEmpty()) {
                remaining = recommendations.chunked(4)
            }

            showRecommendations(remaining.first())
            remaining = remaining.drop(1)
            Analytics.logEventWithPayload(
                AnalyticsEvent.PLAYER_RECOMMENDATIONS_REFRESH,
                mapOf(
                    ParamKey.CONTENT_TITLE to ""
                )
            )
        }

        // The host callback runs before the panel hides itself.
        findViewById<ImageButton>(R.id.close_button).setOnClickListener {
            onCloseRecommendations?.invoke()
            visibility = View.GONE
        }
    }

    fun showWithTransition(container: View) {
        val transitionContainer = container as? ViewGroup
        // When the container is not a ViewGroup, the panel just becomes visible with no slide
        // animation.
        if (transitionContainer != null) {
            val transition = Slide(Gravity.BOTTOM)
                .setDuration(300L)
                .addTarget(this)
                .setInterpolator(AccelerateDecelerateInterpolator())
            TransitionManager.beginDelayedTransition(transitionContainer, transition)
        }
        visibility = View.VISIBLE
    }

    private fun showRecommendations(recommendations: List<Series>) {
        val recommendation1 = findViewById<ImageView>(R.id.recommendation1)
        val recommendation2 = findViewById<ImageView>(R.id.recommendation2)
        val recommendation3 = findViewById<ImageView>(R.id.recommendation3)
        val recommendation4 = findViewById<ImageView>(R.id.recommendation4)

        // Only indices 0 to 3 have a slot; any later items are skipped.
        recommendations.withIndex().forEach { (i, recommendation) ->
            val targetView = when (i) {
                0 -> recommendation1
                1 -> recommendation2
                2 -> recommendation3
                3 -> recommendation4
                else -> null
            }

            if (targetView != null) {
                Glide.with(context)
                    .load(
                        ImageUrlModel(recommendation.images)
                    )
                    .placeholder(R.drawable.thumbnail_placeholder)
                    .into(targetView)

                // Each slot's listener captures its own series, so a click logs that title and
                // passes that series to the host.
                targetView.setOnClickListener {
                    Analytics.logEventWithPayload(
                        AnalyticsEvent.PLAYER_RECOMMENDATIONS_CLICK,
                        mapOf(
                            ParamKey.CONTENT_TITLE to recommendation.title
                        )
                    )
                    onRecommendationSelected?.invoke(recommendation)
                }
            }
        }
    }
}
