/*
 * Holds subscription items, an integer period end, and an optional status, type and subscription
 * id.
 */
package fi.telbetra.network.dealer2.data

class Subscription(
    val items: List<SubscriptionItem>,
    val currentPeriodEnd: Int,
    val status: SubscriptionStatus?,
    val type: SubscriptionType?,
    val stripeSubscriptionId: String?
)
