/*
 * Exposes the title, the two buttons, the plan label and the root view for the order-confirmed
 * item.
 */
package paywall3

import android.view.View
import android.widget.Button
import android.widget.TextView

interface OrderConfirmedViewFinder {
    val planName: String
    val titleView: TextView
    val primaryButton: Button
    val secondaryButton: Button
    val view: View
}
