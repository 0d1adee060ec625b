/*
 * Holds one paywall button's label, an optional action type and its paywall card.
 */
package fi.pridarel.core.dealer2.data

class CapiPaywallButton(
    val label: String,
    val action: ActionType?,
    val card: PaywallCard
) {
}
