/*
 * Fills a paywall screen from the first successful paywall response: logo, markdown texts, action
 * buttons, bullet rows, price lines and at most one add-on toggle. bindPaywallView does the static
 * binding first and then calls bindToggles. bindToggles may replace the price and suffix with the
 * toggle's own values. The toggle's CheckBox carries its plan id in its tag, and
 * collectCheckoutPlanIds reads the checked tags back from the features container. That gives the
 * plan list sent to the view model at checkout and on each toggle change. The price strings
 * captured before bindToggles are the fallback shown when the toggle is unchecked.
 */
package fi.pridarel.ruutu2.views.player

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.text.SpannableString
import android.text.Spanned
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.thirdpresence.ruutu.R
import fi.pridarel.core.dealer2.data.ActionType
import fi.pridarel.core.dealer2.data.CapiPaywallButton
import fi.pridarel.core.dealer2.data.CapiPaywallResponse
import fi.pridarel.paywall2.CardBrandMapper
import fi.pridarel.paywall2.viewmodel.PaywallState
import fi.pridarel.paywall2.viewmodel.PaywallViewModel
import io.noties.markwon.Markwon as MarkdownRenderer
import paywall.PaywallActionListener
import paywall.PaywallFullView
import com.bumptech.glide.Glide as ImageLoader
import span.CardBrandSpan

/**
 * Keeps only the required plans that are not active, so requiredPlans A (active) and B (inactive)
 * give [B].
 */
private fun getInactiveRequiredPlanIds(response: CapiPaywallResponse.Success): List<String> =
    response.checkout_data.requiredPlans.filterNot { it.active }.map { plan -> plan.planId }

/**
 * Builds a 400 ms pulse: X scales to 1.1 and Y to 1.15 together over 200 ms, then both return to
 * 1.0 over the next 200 ms.
 */
private fun createPulseAnimator(target: View): AnimatorSet {
    val interp = AccelerateDecelerateInterpolator()
    val scaleXUp = ObjectAnimator.ofFloat(target, View.SCALE_X, 1.1f).apply {
        interpolator = interp; duration = 200
    }
    val scaleYUp = ObjectAnimator.ofFloat(target, View.SCALE_Y, 1.15f).apply {
        interpolator = interp; duration = 200
    }
    val scaleXDown = ObjectAnimator.ofFloat(target, View.SCALE_X, 1.0f).apply {
        interpolator = interp; duration = 200
    }
    val scaleYDown = ObjectAnimator.ofFloat(target, View.SCALE_Y, 1.0f).apply {
        interpolator = interp; duration = 200
    }
    return AnimatorSet().apply {
        // before() runs the shrink after the grow, and the next line pairs scaleYDown with
        // scaleXDown so both axes shrink together.
        play(scaleXUp).with(scaleYUp).before(scaleXDown)
        play(scaleXDown).with(scaleYDown)
    }
}

/**
 * Returns a list of the direct children in index order, taken at call time.
 */
private fun LinearLayout.getChildViews() =
    (0 until childCount).map(this::getChildAt)

private fun collectCheckoutPlanIds(
    response: CapiPaywallResponse.Success,
    viewFinder: PaywallFullView
): List<String> {
    // A blank main plan id yields an empty list, even if a toggle is checked or required plans are
    // inactive.
    return if (response.checkout_data.planId.isBlank()) {
        emptyList()
    } else {
        // The order is main plan, then checked feature plans, then inactive required plans; main
        // P, a checked toggle tagged T and inactive required R give [P, T, R]. Tags that are not
        // Strings are dropped.
        listOf(response.checkout_data.planId) +
                viewFinder.features().getChildViews()
                    .map { child -> child.findViewById<CheckBox>(R.id.feature_switch) }
                    .filter(CheckBox::isChecked)
                    .mapNotNull(CheckBox::getTag)
                    .filterIsInstance<String>() +
                getInactiveRequiredPlanIds(response)
    }
}

private fun pulseView(view: View) {
    createPulseAnimator(view).start()
}

fun bindPaywallView(
    data: PaywallState.SubscriptionRequired,
    viewFinder: PaywallFullView,
    markDown: MarkdownRenderer,
    viewModel: PaywallViewModel,
    paywallActionListener: PaywallActionListener
) {
    // Only the first response is bound; the function returns without touching the views when the
    // list is empty or its first entry is null.
    val paywall = (data.response.firstOrNull() as CapiPaywallResponse.Success?) ?: return
    // Glide.with(view) ties the logo request to the lifecycle of the view's host.
    ImageLoader.with(viewFinder.root()).load(paywall.icon).into(viewFinder.paywallLogo())

    // Captured before bindToggles so that unchecking the toggle can restore these base values.
    val price = paywall.price
    val priceSuffix = paywall.price_suffix

    // A null title suffix renders as empty text, replacing any earlier content.
    markDown.setMarkdown(viewFinder.paywallNotification(), paywall.title_suffix ?: "")
    viewFinder.paywallNotificationButton().setOnClickListener {
        paywallActionListener.onAction()
    }

    markDown.setMarkdown(viewFinder.titleView(), paywall.title)
    markDown.setMarkdown(viewFinder.conditionSmall(), paywall.footer ?: "")
    markDown.setMarkdown(viewFinder.subtitle(), paywall.description ?: "")

    // A label "Pay", suffix " with" and lastFour "1234" give "Pay with <card> **1234". A
    // CardBrandSpan for the card brand then covers "<card>"; setSpan's end is exclusive, so end +
    // 1 includes the closing '>'.
    fun bindCardButtonLabel(button: CapiPaywallButton) =  viewFinder.apply {
        val text = "${button.label}${button.card.labelSuffix} <card> **${button.card.lastFour}"
        val spannableString = SpannableString(text)
        val first = spannableString.indexOf("<")
        val end = spannableString.indexOf(">")
        val c = orderButton().context
        val color = CardBrandMapper.brandLabelRes(button.card.brand)
        val span = CardBrandSpan(c, color)
        spannableString.setSpan(span, first, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        orderButton().text = spannableString
    }

    fun onCheckoutClicked(
        response: CapiPaywallResponse.Success
    ) {
        // The button is disabled before checkout starts. In this file it is enabled again only
        // when bindButtons rebinds a CHECKOUT button.
        viewFinder.orderButton().isEnabled = false
        viewModel.startCheckout(
            capiPaywallResponse = response,
            additions = collectCheckoutPlanIds(response, viewFinder)
        )
    }

    fun bindButtons(response: CapiPaywallResponse.Success) {
        // Buttons are applied in list order and each one overwrites the same views, so the last
        // CHECKOUT or TEXT button decides whether the order button or the text action is visible.
        response.buttons.forEach { button ->
            when (button.action) {
                ActionType.CHECKOUT -> {
                    viewFinder.apply {
                        orderButton().isVisible = true
                        bindCardButtonLabel(button)
                        orderButton().isEnabled = true
                        orderButton().setOnClickListener {
                            onCheckoutClicked(response)
                        }
                        // Hides the text action and clears its listener so that only the order
                        // button responds.
                        paywallTextAction().isVisible = false
                        paywallTextAction().setOnClickListener(null)
                    }
                }

                ActionType.TEXT -> {
                    // Sets no click listener on the text action; the order button keeps any
                    // earlier listener while hidden.
                    viewFinder.orderButton().isVisible = false
                    viewFinder.paywallTextAction().isVisible = true
                    viewFinder.paywallTextAction().text = button.label
                }

                // CANCEL and all other action types leave the views unchanged.
                ActionType.CANCEL -> Unit

                else -> Unit
            }
        }
    }

    fun addBullets(
        bullets: List<String>,
        disabledBullets: List<String>
    ) {
        // Clears old rows first so that rebinding does not duplicate bullets.
        viewFinder.bullets().removeAllViews()
        val inflater = LayoutInflater.from(viewFinder.root().context)
        val views = bullets.map { bullet ->
            val view = inflater.inflate(R.layout.paywall_bullet, viewFinder.bullets(), false) as TextView
            markDown.setMarkdown(view, bullet)
            view
        }
        val disabledViews = disabledBullets.map { disabledBullet ->
            val view = inflater.inflate(R.layout.paywall_bullet_disabled, viewFinder.bullets(), false) as TextView
            markDown.setMarkdown(view, disabledBullet)
            view
        }
        // Enabled bullets come before disabled ones; each row is full width with equal weight,
        // centered.
        val combinedViews = listOf(views, disabledViews)
        combinedViews.flatten().forEach { view ->
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                weight = 1.0f
                gravity = Gravity.CENTER
            }
            view.layoutParams = params
            viewFinder.bullets().addView(view)
        }
    }

    bindButtons(paywall)
    addBullets(paywall.bullets, paywall.disabledBullets)

    // A null or blank price hides the view and clears its text. bindToggles may still write a
    // toggle price into it without making it visible.
    if (price.isNullOrBlank()) {
        viewFinder.price().text = ""
        viewFinder.price().isVisible = false
    } else {
        markDown.setMarkdown(viewFinder.price(), price)
        viewFinder.price().isVisible = true
    }

    if (priceSuffix.isNullOrBlank()) {
        viewFinder.priceSuffix().text = ""
        viewFinder.priceSuffix().isVisible = false
    } else {
        markDown.setMarkdown(viewFinder.priceSuffix(), priceSuffix)
        viewFinder.priceSuffix().isVisible = true
    }

    // A null price becomes an empty base, so unchecking the toggle then shows empty text.
    bindToggles(
        paywall,
        basePrice = price ?: "",
        basePriceSuffix = priceSuffix ?: "",
        viewFinder = viewFinder,
        markDown = markDown,
        viewModel = viewModel
    )
}

/**
 * Only the first toggle and its first bullet are shown. Other toggles and bullets are ignored, and
 * when none exist the features container stays empty.
 */
private fun bindToggles(
    response: CapiPaywallResponse.Success,
    basePrice: String,
    basePriceSuffix: String,
    viewFinder: PaywallFullView,
    markDown: MarkdownRenderer,
    viewModel: PaywallViewModel
) {
    // Cleared before the early returns, so a response without toggles removes a switch shown by an
    // earlier binding.
    viewFinder.features().removeAllViews()
    val firstToggle = response.toggles?.firstOrNull() ?: return

    val firstBullet = firstToggle.bullets.firstOrNull() ?: return

    val inflater = LayoutInflater.from(viewFinder.root().context)
    val featureView = inflater.inflate(R.layout.paywall_feature_switch_v2, viewFinder.features(), false)

    val featureSwitch = featureView.findViewById<CheckBox>(R.id.feature_switch)
    // The tag holds the toggle's plan id, which collectCheckoutPlanIds picks up while the box is
    // checked.
    featureSwitch.tag = firstToggle.checkout_data.planId
    // An initialState above zero means checked. It is set before the listener is attached, so it
    // triggers neither the pulse nor tracking.
    featureSwitch.isChecked = firstToggle.initialState > 0

    val featureText = featureView.findViewById<TextView>(R.id.feature_text)

    markDown.setMarkdown(featureText, firstBullet)

    val params = LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT
    ).apply {
        weight = 1.0f
        gravity = Gravity.CENTER_HORIZONTAL
    }
    featureView.layoutParams = params

    // Initial state
    featureSwitch.isChecked = (firstToggle.initialState > 0)
    // Replaces the base price written by bindPaywallView when the toggle starts checked.
    if (firstToggle.initialState > 0) {
        markDown.setMarkdown(viewFinder.price(), firstToggle.price)
        markDown.setMarkdown(viewFinder.priceSuffix(), firstToggle.price_suffix)
    }

    // Dynamic state
    featureSwitch.setOnCheckedChangeListener { _, isChecked ->
        if (isChecked) {
            markDown.setMarkdown(viewFinder.price(), firstToggle.price)
            markDown.setMarkdown(viewFinder.priceSuffix(), firstToggle.price_suffix)
        } else {
            // Restores the prices captured in bindPaywallView before any toggle override.
            markDown.setMarkdown(viewFinder.price(), basePrice)
            markDown.setMarkdown(viewFinder.priceSuffix(), basePriceSuffix)
        }
        pulseView(viewFinder.priceContainer())
        // Reports the plan ids now selected. With main plan P and toggle plan T that is [P, T]
        // when checked and [P] when unchecked, followed by any inactive required plans.
        viewModel.trackPaywallShown(response, collectCheckoutPlanIds(response, viewFinder))
    }
    // Added last; collectCheckoutPlanIds finds the switch only through this container, so checkout
    // and tracking see it from here on.
    viewFinder.features().addView(featureView)
}
