/*
 * Holds one rights window for a piece of content and works out from its type string and two date
 * strings whether it is free, paid, active now or still to come.
 */
package fi.pridarel.browsing.opal.domain

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class OpalOnlineRights(
        val product_id: String?,
        val type: String,
        val start_date: String,
        val end_date: String,
        val device_groups: List<String>?
) : Serializable {
    /**
     * Matches are exact and case-sensitive, so any other type value is neither free nor paid.
     */
    val isFree: Boolean get() = type == "free"
    val isPaid: Boolean get() = type == "paid"

    /**
     * True only when o7.c.a returns non-null for both dates, the start is before now and the end
     * is after now. A null for either date gives false.
     */
    val isActive: Boolean
        get() {
            val startDate = o7.c.a(this.start_date)
            val endDate = o7.c.a(this.end_date)
            return startDate != null && endDate != null && startDate.isBeforeNow && endDate.isAfterNow
        }

    /**
     * Checks only the start date, and a null result gives false.
     */
    val isUpcoming: Boolean
        get() {
            val startDate = o7.c.a(this.start_date)
            return startDate != null && startDate.isAfterNow
        }
}
