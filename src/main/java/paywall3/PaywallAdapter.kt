/*
 * Shows the current PaywallState as a single RecyclerView item. setState stores the state and
 * refreshes position 0. RecyclerView then asks getItemViewType, which maps the state type to a
 * ViewType ordinal. onCreateViewHolder maps that ordinal back to build the matching holder, and
 * onBindViewHolder forwards the state to it. Each holder of a type gets the same finder, view
 * model and renderer from this adapter.
 */
package paywall3

import app.checkout.CheckoutListener
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import fi.pridarel.paywall2.viewmodel.PaywallState
import fi.pridarel.paywall2.viewmodel.PaywallViewModel
import io.noties.markwon.Markwon as MarkdownRenderer
import resources.Layouts

class PaywallAdapter(
    private val paywallViewFinder: PaywallViewFinder,
    private val orderConfirmedViewFinder: OrderConfirmedViewFinder,
    private val instructionsViewFinder: InstructionsViewFinder,
    private val viewModel: PaywallViewModel,
    private val markDown: MarkdownRenderer,
    private val paywallAnalytics: CheckoutListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    enum class ViewType {
        EMPTY, PAYWALL_VIEW, ORDER_CONFIRMED_VIEW, INSTRUCTIONS_VIEW
    }

    /**
     * Null until the first setState, which makes the item an empty placeholder.
     */
    private var state: PaywallState? = null

    /**
     * The frame is not attached here; RecyclerView attaches the holder's item view itself.
     */
    private fun inflateFrame(parent: ViewGroup): FrameLayout =
        LayoutInflater.from(parent.context)
            .inflate(Layouts.paywallContainer, parent, false) as FrameLayout

    /**
     * The placeholder is a plain view that fills the list.
     */
    private fun createEmptyView(parent: ViewGroup) =
        EmptyViewHolder(View(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        })

    fun setState(data: PaywallState) {
        state = data
        // Refreshing position 0 makes RecyclerView re-read the view type; a changed type gets a
        // new holder from onCreateViewHolder.
        notifyItemChanged(0)
    }

    // A single item that shows the current state
    override fun getItemCount() = 1

    /**
     * The ordinal is the int handed back to onCreateViewHolder, where viewTypes turns it back into
     * the enum.
     */
    override fun getItemViewType(position: Int): Int =
        (when (state) {
            is PaywallState.Instructions -> ViewType.INSTRUCTIONS_VIEW
            is PaywallState.SubscriptionRequired -> ViewType.PAYWALL_VIEW
            is PaywallState.OrderConfirmed -> ViewType.ORDER_CONFIRMED_VIEW
            null -> ViewType.EMPTY
        }).ordinal

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The safe casts mean a holder whose type does not match the state is not bound.
        when (val st = state) {
            is PaywallState.Instructions -> (holder as? InstructionsViewHolder)?.bind(st)
            is PaywallState.SubscriptionRequired -> (holder as? PaywallViewHolder)?.bind(st)
            is PaywallState.OrderConfirmed -> (holder as? OrderConfirmedViewHolder)?.bind(st)
            null -> {}
        }
    }

    /**
     * Indexed by ordinal, so these entries must follow the enum order used by getItemViewType.
     */
    private val viewTypes = ViewType.values()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewTypes[viewType]) {
            ViewType.EMPTY -> createEmptyView(parent)
            ViewType.INSTRUCTIONS_VIEW -> InstructionsViewHolder(
                itemView = inflateFrame(parent),
                viewFinder = instructionsViewFinder,
                markDown = markDown
            )
            ViewType.PAYWALL_VIEW -> PaywallViewHolder(
                itemView = inflateFrame(parent),
                viewFinder = paywallViewFinder,
                markDown = markDown,
                viewModel = viewModel
            )
            ViewType.ORDER_CONFIRMED_VIEW -> OrderConfirmedViewHolder(
                itemView = inflateFrame(parent),
                viewFinder = orderConfirmedViewFinder,
                viewModel = viewModel
            )
        }

    /**
     * Carries nothing to bind; it only fills the list while the state is null.
     */
    class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
