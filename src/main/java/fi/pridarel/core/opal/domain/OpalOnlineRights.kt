/*
 * One online rights window: a type string sorted into free or paid, and ISO start and end dates
 * compared with the current time on each call.
 */
package fi.pridarel.core.opal.domain

import androidx.annotation.Keep
import java.io.Serializable
import app.time.TimeUtils

@Keep
data class OpalOnlineRights(
    val product_id: String?,
    val type: String,
    val start_date: String,
    val end_date: String,
    val device_groups: List<String>?,
) : Serializable {
    /**
     * This is an exact, case-sensitive match, so any other type makes both isFree and isPaid
     * false.
     */
    fun isFree(): Boolean {
        return type == "free"
    }

    fun isPaid(): Boolean {
        return type == "paid"
    }

    /**
     * A start date that fails to parse counts as not upcoming.
     */
    fun isUpcoming(): Boolean {
        val startTime = TimeUtils.parseIsoDateTime(start_date)
        return startTime != null && startTime.isAfterNow()
    }

    // Active when the rights window has started and has not yet ended
    fun isActive(): Boolean {
        val startTime = TimeUtils.parseIsoDateTime(start_date)
        val endTime = TimeUtils.parseIsoDateTime(end_date)
        // If either date fails to parse, the rights count as inactive, not open-ended.
        return startTime != null && endTime != null && startTime.isBeforeNow() && endTime.isAfterNow()
    }
}
