/*
 * Supplies the view for the instructions item and fills it from instructions state.
 */
package paywall3

import android.view.View
import fi.pridarel.paywall2.viewmodel.PaywallState
import io.noties.markwon.Markwon as MarkdownRenderer

interface InstructionsViewFinder {
    val view: View
    fun bind(data: PaywallState.Instructions, markDown: MarkdownRenderer)
}
