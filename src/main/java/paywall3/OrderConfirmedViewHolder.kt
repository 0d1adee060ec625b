/*
 * Shows the order-confirmed screen inside a RecyclerView item frame. On construction the finder's
 * view is moved into this holder's frame. Binding gathers the names of items from every
 * subscription that is not inactive. If there are none, binding hands control back to the view
 * model's paywall. Otherwise it fills the title and the button labels and wires both buttons to
 * view model calls.
 */
package paywall3

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import fi.pridarel.core.dealer2.data.SubscriptionStatus
import fi.pridarel.paywall2.viewmodel.PaywallState
import fi.pridarel.paywall2.viewmodel.PaywallViewModel
import resources.Strings

class OrderConfirmedViewHolder(
    itemView: ViewGroup,
    private val viewFinder: OrderConfirmedViewFinder,
    private val viewModel: PaywallViewModel
) : RecyclerView.ViewHolder(itemView) {

    init {
        // The view is shared: detach it from any previous holder first
        (viewFinder.view.parent as? ViewGroup)?.removeAllViews()
        itemView.addView(viewFinder.view.apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            ).apply { gravity = Gravity.CENTER_HORIZONTAL }
        })
    }

    /**
     * The primary button, labelled with the plan name, sends the user back to the paywall.
     */
    private fun onPrimaryButtonClick(view: View) {
        viewModel.showPaywall()
    }

    /**
     * The secondary button closes the flow through the view model.
     */
    private fun onSecondaryButtonClick(view: View) {
        viewModel.dismiss()
    }

    fun bind(data: PaywallState.OrderConfirmed) {
        itemView.visibility = View.VISIBLE
        // Names of the items in all subscriptions that are not inactive
        val subscribed = data.subscriptions
            .asSequence()
            .constrainOnce()
            .filter { it.status != SubscriptionStatus.INACTIVE }
            .map { it.items }
            .flatten()
            .joinToString(separator = ", ") { it.name }
        // An empty string here means no subscription that is not inactive has any items, so no
        // confirmation is shown.
        if (subscribed.isBlank()) {
            viewModel.showPaywall()
        } else {
            val ctx = viewFinder.view.context
            viewFinder.titleView.text = ctx.getString(Strings.orderConfirmedTitle, subscribed)
            viewFinder.primaryButton.text = viewFinder.planName
            viewFinder.secondaryButton.text = ctx.getString(Strings.orderConfirmedClose)
            // Listeners are set again on every bind, replacing any set by an earlier bind on the
            // same buttons.
            viewFinder.primaryButton.setOnClickListener(::onPrimaryButtonClick)
            viewFinder.secondaryButton.setOnClickListener(::onSecondaryButtonClick)
        }
    }
}
