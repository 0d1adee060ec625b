package paywall3

import android.view.View
import fi.pridarel.paywall2.viewmodel.PaywallState
import markdown.MarkdownRenderer

/**
 * One view reused by every instructions holder, filled per bind.
 */
interface InstructionsViewFinder {
    val view: View
    fun bind(data: PaywallState.Instructions, markDown: MarkdownRenderer)
}
