/*
 * A FrameLayout that inflates its player layout into itself on construction and keeps typed
 * handles to three children: an ad overlay, the content container and a thumbnail image. Passing
 * true attaches the inflated views directly under this view.
 */
package fi.pridarel.player2.fragments.playerfragment

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import playerui.R

class PridarelPlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    val adOverlay: FrameLayout
    val contentContainer: ViewGroup
    val thumbnailImage: ImageView

    init {

        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.pridarel_player_view, this, true)

        // Each cast throws if the layout lacks the id or uses a different view type, failing
        // construction.
        adOverlay = findViewById(R.id.adOverlay) as FrameLayout
        contentContainer = findViewById(R.id.player_container) as ViewGroup
        thumbnailImage = findViewById(R.id.thumbnail_image) as ImageView

    }
}
