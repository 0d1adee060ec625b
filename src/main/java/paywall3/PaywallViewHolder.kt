/*
 * Wraps the finder's paywall view in a RecyclerView item frame and forwards binding to the finder.
 * The adapter passes the same finder to every holder of this type, so the view may still hang in
 * an earlier holder's frame. The init block therefore detaches the view before adding it.
 */
package paywall3

import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import fi.pridarel.paywall2.viewmodel.PaywallState
import fi.pridarel.paywall2.viewmodel.PaywallViewModel
import io.noties.markwon.Markwon as MarkdownRenderer

class PaywallViewHolder(
    itemView: ViewGroup,
    private val viewFinder: PaywallViewFinder,
    private val markDown: MarkdownRenderer,
    private val viewModel: PaywallViewModel
) : RecyclerView.ViewHolder(itemView) {

    init {
        // The view is shared: detach it from any previous holder first
        (viewFinder.view.parent as? ViewGroup)?.removeAllViews()
        itemView.addView(viewFinder.view)
        (viewFinder.view.parent as? ViewGroup)?.removeAllViews()
        // The final add gives the view frame layout params that fill the item and centre it
        // horizontally.
        itemView.addView(viewFinder.view.apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            ).apply { gravity = Gravity.CENTER_HORIZONTAL }
        })
    }

    /**
     * The holder supplies the renderer and the view model it was built with; the finder does the
     * actual binding.
     */
    fun bind(data: PaywallState.SubscriptionRequired) = viewFinder.bind(data, markDown, viewModel)
}
