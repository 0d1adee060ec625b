/*
 * Finds the order-confirmed dialog's title and two buttons in the wrapped view on each access, and
 * supplies the plan name from a string resource.
 */
package paywall

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.thirdpresence.ruutu.R
import paywall3.OrderConfirmedViewFinder

/** The views of the paywall_order_confirmed_view layout. */
class PaywallDialogView(override val view: View) : OrderConfirmedViewFinder {
    /**
     * This is a fixed resource string, not a plan name read from data.
     */
    override val planName: String get() = view.context.getString(R.string.paywall_order_confirmed_continue)
    override val titleView: TextView get() = view.findViewById(R.id.title_view)
    override val primaryButton: Button get() = view.findViewById(R.id.primary_button)
    override val secondaryButton: Button get() = view.findViewById(R.id.secondary_button)
}
