/*
 * Models one content right and decides access from lists of them. A right counts as free or paid
 * by an exact, case-sensitive type match, and isActive requires both date strings to parse to
 * non-null values through DateTime.H.
 */
package fi.telbetra.network.opal.domain

import java.io.Serializable

import org.joda.time.DateTime

class OpalOnlineRights(
    val product_id: String?,
    val type: String,
    val start_date: String,
    val end_date: String
) : Serializable {

    fun isFree() = type == "free"

    fun isPaid() = type == "paid"

    fun isActive(): Boolean {
        val start = DateTime.H(start_date)
        val end = DateTime.H(end_date)
        return start != null && end != null && start.u() && end.q()
    }

    fun isUpcoming(): Boolean {
        val start = DateTime.H(start_date)
        return start != null && start.q()
    }

    companion object {
        fun List<OpalOnlineRights>.isFreeContent() =
            any { it.isFree() && it.isActive() } || isEmpty()

        fun isEntitledToTheContent(
            requiredEntitlements: List<OpalOnlineRights>,
            userEntitlements: List<String>
        ): Boolean {
            if (requiredEntitlements.isEmpty()) return true
            // An all-free list passes here even when none of its rights is active, whereas
            // isFreeContent also requires an active free right.
            if (requiredEntitlements.all { it.isFree() }) return true

            if (requiredEntitlements.any { it.isFree() && it.isActive() }) {
                return true
            }

            // free content is free
            // otherwise, can user access the content?
            val requiredProductIds = requiredEntitlements.mapNotNull { it.product_id }
            // Rights with a null product_id are dropped, so such a paid right can never match. For
            // example, required ids {"p1"} and user ["p1","p2"] give true.
            return userEntitlements.intersect(requiredProductIds.toSet()).isNotEmpty()
        }
    }
}
