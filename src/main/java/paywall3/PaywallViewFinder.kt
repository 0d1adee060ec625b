/*
 * Supplies the paywall view for the subscription-required state and binds that state using the
 * markdown renderer and the view model.
 */
package paywall3

import android.view.View
import fi.pridarel.paywall2.viewmodel.PaywallState
import fi.pridarel.paywall2.viewmodel.PaywallViewModel
import io.noties.markwon.Markwon as MarkdownRenderer

interface PaywallViewFinder {
    val view: View
    fun bind(data: PaywallState.SubscriptionRequired, markDown: MarkdownRenderer, viewModel: PaywallViewModel)
}
