/*
 * Models one online right (type, product and an optional from/to window) and turns a list of them
 * into a Finnish status text. onlineRights scans the list once, keeping the latest end among valid
 * rights and the earliest start among rights whose from passes q(). The remaining time until that
 * end is preferred; otherwise the start text follows "Tulossa"; otherwise the result is empty.
 */
package fi.telbetra.network.mcc.v1

import Gg.b_2

import java.io.Serializable

import le.a_2

import org.joda.time.DateTime
import org.joda.time.Days
import org.joda.time.Hours
import org.joda.time.Minutes
import org.joda.time.Months

class OnlineRights(
    val type: String,
    val product: Product,
    val from: DateTime?,
    val to: DateTime?,
) : Serializable {

    /**
     * A right is free either by its type or when its product id equals PRODUCT_EVENTS, whatever
     * the type.
     */
    val isFree get() = TYPE_FREE == type || PRODUCT_EVENTS == product.productId
    val isPaid get() = TYPE_PAID == type
    val isUpcoming get() = from?.q() ?: false
    /**
     * Both ends must be present, so a right with a null from or to is never valid.
     */
    val isValid get() = from != null && to != null && from.u() && to.q()


    companion object {
        private const val TYPE_FREE = "free"
        private const val TYPE_PAID = "paid"

        private const val PRODUCT_EVENTS = "2687403"

        private fun datetime(time: DateTime?): String {
            // Null gives an empty string, which onlineRights then checks with b_2.f.
            if (time == null) return ""
            return a_2.b(time)
        }

        // Finnish text for the time left until the given date, or empty when it has passed
        private fun durationUntil(to: DateTime?): String {
            if (to == null) return ""

            val months = Months.r(DateTime.F(), to).p()
            val days = Days.q(DateTime.F(), to).r()
            val hours = Hours.r(DateTime.F(), to).p()
            val minutes = Minutes.r(DateTime.F(), to).p()

            // Checks run from coarsest to finest, so 45 days left gives months 1 and "yli 1 kk
            // jäljellä", 1 day gives "1 päivä jäljellä", and under a minute gives an empty string.
            if (months >= 12) return "yli vuosi jäljellä"
            if (days > 30) return "yli $months kk jäljellä"
            if (days > 0) return "$days ${if (days == 1) "päivä" else "päivää"} jäljellä"
            if (hours > 0) return "$hours ${if (hours == 1) "tunti" else "tuntia"} jäljellä"
            return if (minutes > 0) "$minutes ${if (minutes == 1) "minuutti" else "minuuttia"} jäljellä" else ""
        }

        @JvmStatic
        fun onlineRights(prefix: String, onlineRights: List<OnlineRights>): String {
            // Find valid rights that has latest `to` date
            var to: DateTime? = null
            // Find upcoming rights that has earliest `from` date
            var from: DateTime? = null
            onlineRights.forEach {
                // The strict comparison keeps the first right seen when several share the latest
                // end.
                if (it.isValid && (to == null || to!! < it.to)) {
                    to = it.to
                }

                // The strict comparison keeps the earliest start, and the first one seen on ties.
                if (it.from?.q() == true && (from == null || from!! > it.from)) {
                    from = it.from
                }
            }

            // Return with the time left of the valid rights that expire last
            val validRightText = durationUntil(to)
            if (!b_2.f(validRightText)) {
                return "$prefix $validRightText"
            }

            val startRightText = datetime(from)
            if (b_2.f(startRightText)) return ""

            return "Tulossa ${prefix.lowercase()} $startRightText"
        }
    }
}
