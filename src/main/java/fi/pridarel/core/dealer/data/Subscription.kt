/*
 * Holds one subscription record with billing state, period timestamps, customer, items and
 * metadata.
 */
package fi.pridarel.core.dealer.data

import androidx.annotation.Keep
import com.google.gson.JsonElement as l_2

@Keep
data class Subscription(
  val id: String,
  val `object`: String,
  val billing: String,
  val cancel_at_period_end: Boolean,
  val canceled_at: Long?,
  val created: Long?,
  val current_period_end: Long?,
  val current_period_start: Long?,
  val customer: String,
  val days_until_due: Long?,
  val discount: Long?,
  val ended_at: Long?,
  val items: SubscriptionItem,
  val livemode: Boolean,
  val metadata: l_2,
  val start: Long,
  val status: String
)
