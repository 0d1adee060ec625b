/*
 * Renders the instructions state as markdown into the paywall_notification text view.
 */
package paywall

import android.view.View
import android.widget.TextView
import com.thirdpresence.ruutu.R
import fi.pridarel.paywall2.viewmodel.PaywallState
import io.noties.markwon.Markwon
import paywall3.InstructionsViewFinder

/** The paywall_instructions_view layout: header and instruction lines as one markdown text. */
class PaywallMessageView(override val view: View) : InstructionsViewFinder {
    override fun bind(data: PaywallState.Instructions, markDown: Markwon) {
        // Null or blank lines are dropped and the rest are joined by blank lines; for example,
        // header "A", line1 null and line2 "B" give "A\n\nB".
        val text = listOf(data.header, data.line1, data.line2).filterNot { it.isNullOrBlank() }.joinToString("\n\n")
        markDown.setMarkdown(view.findViewById<TextView>(R.id.paywall_notification), text)
    }
}
