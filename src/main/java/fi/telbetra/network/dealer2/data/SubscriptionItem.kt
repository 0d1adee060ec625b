/*
 * Describes one subscription item by name, optional status, trial flag and schedule entries.
 */
package fi.telbetra.network.dealer2.data

class SubscriptionItem(
    val name: String,
    val status: SubscriptionStatus?,
    val trialing: Boolean,
    val schedule: List<ScheduleItem>
)
