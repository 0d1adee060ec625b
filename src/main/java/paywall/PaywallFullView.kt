/*
 * Looks up each paywall_view widget in the wrapped view on every call and delegates binding to
 * bindPaywallView, passing itself and the listener. At construction it wires the text action to
 * listener.showMyAccount.
 */
package paywall

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.thirdpresence.ruutu.R
import fi.pridarel.paywall2.viewmodel.PaywallState
import fi.pridarel.paywall2.viewmodel.PaywallViewModel
import fi.pridarel.ruutu2.views.player.bindPaywallView
import io.noties.markwon.Markwon
import paywall3.PaywallViewFinder

/** The views of the paywall_view layout; binding is bindPaywallView's. The text action opens My account. */
class PaywallFullView(override val view: View, private val listener: PaywallActionListener) : PaywallViewFinder {
    /**
     * This runs at construction, so the view must already hold paywall_text_action; otherwise
     * findViewById returns null and the non-null TextView return throws.
     */
    init {
        paywallTextAction().setOnClickListener { listener.showMyAccount() }
    }

    fun root(): View = view
    /**
     * Each getter searches the view tree anew, so results are not cached between calls.
     */
    fun paywallLogo(): ImageView = view.findViewById(R.id.paywall_logo)
    fun paywallNotification(): TextView = view.findViewById(R.id.paywall_notification)
    fun paywallNotificationButton(): View = view.findViewById(R.id.paywall_notification_button)
    fun titleView(): TextView = view.findViewById(R.id.title_view)
    fun conditionSmall(): TextView = view.findViewById(R.id.condition_small)
    fun subtitle(): TextView = view.findViewById(R.id.subtitle)
    fun orderButton(): Button = view.findViewById(R.id.order_button)
    fun paywallTextAction(): TextView = view.findViewById(R.id.paywall_text_action)
    fun price(): TextView = view.findViewById(R.id.price)
    fun priceSuffix(): TextView = view.findViewById(R.id.price_suffix)
    fun priceContainer(): View = view.findViewById(R.id.price_container)
    fun bullets(): LinearLayout = view.findViewById(R.id.bullets)
    fun features(): LinearLayout = view.findViewById(R.id.features)

    /**
     * Passes this finder so that bindPaywallView fills these widgets, along with the Markwon
     * renderer, the view model and the listener.
     */
    override fun bind(data: PaywallState.SubscriptionRequired, markDown: Markwon, viewModel: PaywallViewModel) =
        bindPaywallView(data, this, markDown, viewModel, listener)
}
