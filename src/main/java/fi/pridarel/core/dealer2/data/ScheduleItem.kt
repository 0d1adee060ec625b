/*
 * One scheduled price entry: price id, price type as a plain String, trial and unavailable flags,
 * and start and end as Int values.
 */
package fi.pridarel.core.dealer2.data

import androidx.annotation.Keep

@Keep
data class ScheduleItem(
    val priceId: String,
    val priceType: String,
    val trialing: Boolean,
    val unavailable: Boolean,
    val startDate: Int,
    val endDate: Int,
)
