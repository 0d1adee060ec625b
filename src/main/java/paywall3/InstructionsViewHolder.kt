/*
 * Wraps the finder's single instructions view in a RecyclerView item frame and forwards binding to
 * the finder. The adapter hands the same finder to every holder of this type, so the view may
 * already sit in an older holder's frame.
 */
package paywall3

import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import fi.pridarel.paywall2.viewmodel.PaywallState
import io.noties.markwon.Markwon as MarkdownRenderer

class InstructionsViewHolder(
    itemView: ViewGroup,
    private val viewFinder: InstructionsViewFinder,
    private val markDown: MarkdownRenderer
) : RecyclerView.ViewHolder(itemView) {

    init {
        // The view is shared: detach it from any previous holder first
        (viewFinder.view.parent as? ViewGroup)?.removeAllViews()
        itemView.addView(viewFinder.view.apply {
            // The view fills its frame and is centred horizontally inside it.
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            ).apply { gravity = Gravity.CENTER_HORIZONTAL }
        })
    }

    /**
     * All content binding happens in the finder; this holder only contributes the stored markdown
     * renderer.
     */
    fun bind(data: PaywallState.Instructions) = viewFinder.bind(data, markDown)
}
