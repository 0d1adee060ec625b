package fi.pridarel.core.dealer2.data

import androidx.annotation.Keep

/**
 * Keep stops minification from renaming these fields, so JSON still binds by name.
 */
@Keep
data class SubscriptionItem(
  val name: String,
  val legacy: Boolean,
  /** 'active', 'inactive' etc. Can be null. */
  val status: SubscriptionStatus?,
  val stripeProductId: String,
  /** Is the subscription the "core" or "standalone" type */
  val type: String,
  val trialing: Boolean,
  val unavailable: Boolean,

  val schedule: List<ScheduleItem>,
)
