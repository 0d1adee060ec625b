/*
 * Models a user's access right to a product over an optional time window and summarizes lists of
 * such rights. The instance checks compare the window with the current clock, and the companion
 * functions build on them. premium and onlineRights scan a list through those checks, and
 * onlineRights then turns the chosen instant into display text through remainingText or
 * formatDate. parseItem builds one right from a JSON node.
 */
package fi.pridarel.core.cos.other

import androidx.annotation.Keep
import com.fasterxml.jackson.databind.JsonNode
import app.time.TimeUtils as DateFormats
import fi.telbetra.network.mcc.v1.Product
import java.io.Serializable
import org.joda.time.DateTime
import org.joda.time.Days
import org.joda.time.Hours
import org.joda.time.Minutes
import org.joda.time.Months
import org.apache.commons.lang3.StringUtils as StringChecks

@Keep
data class OnlineRights(
        val type: String,
        val product: Product,
        val from: DateTime?,
        val to: DateTime?) : Serializable {
    fun isFree(): Boolean {
        return TYPE_FREE == type || "2687403" == product.productId
    }

    fun isUpcoming(): Boolean {
        return from?.isAfterNow() ?: false
    }

    fun isValid(): Boolean {
        // Both bounds must be present and now must lie strictly between them, so a right with
        // either bound null is never valid.
        return from != null && to != null && from.isBeforeNow() && to.isAfterNow()
    }

    fun isValidOrUpcoming(): Boolean {
        // Only the end is checked, so a right already running and one not yet started both pass,
        // and so does one with a null from.
        return to?.isAfterNow() == true
    }

    fun isPaid(): Boolean {
        return TYPE_PAID == type
    }

    companion object {
        private const val TYPE_FREE = "free"
        private const val TYPE_PAID = "paid"

        @JvmStatic
        fun premium(onlineRights: List<OnlineRights>): Boolean {
            for (or in onlineRights) {
                if (or.isValid() && or.isFree()) {
                    // regardless of paid status, free rights mean user is not premium
                    return false
                }
            }
            for (or in onlineRights) {
                if (or.isPaid() && or.isValidOrUpcoming()) return true
            }
            return false
        }

        /**
         * Finds the product with the highest priority: the last product whose id is not
         * the free product's id, or the first product if none qualifies yet.
         */
        @JvmStatic
        fun highestPriorityProduct(products: List<Product>): Product {
            // An empty list returns this placeholder with a blank id. The blank check below lets
            // the first product in, and later products replace it only when their id differs from
            // the compared one.
            var result = Product("")
            for (product in products) {
                if (product.productId != "2687403" || result.productId.isBlank()) {
                    result = product
                }
            }
            return result
        }

        /**
         * Returns user-friendly description of online rights.
         */
        @JvmStatic
        fun onlineRights(prefix: String, onlineRights: List<OnlineRights>): String {
            var lastValid: DateTime? = null
            var firstUpcoming: DateTime? = null
            for (or in onlineRights) {
                // Keeps the latest end among the currently valid rights.
                if (or.isValid() && ((lastValid == null) || (lastValid.compareTo(or.to) < 0))) {
                    lastValid = or.to
                }
                // Keeps the earliest start among rights not yet started; a null from is skipped.
                if (or.from?.isAfterNow() == true && ((firstUpcoming == null) || (firstUpcoming.compareTo(or.from) > 0))) {
                    firstUpcoming = or.from
                }
            }
            val lastValidText = remainingText(lastValid)
            // A valid right wins over any upcoming one. Once every unit rounds to zero, the text
            // is empty, and the upcoming branch is used instead.
            if (!StringChecks.isEmpty(lastValidText)) return prefix + lastValidText
            // Nothing valid right now: describe the earliest upcoming start instead
            val upcomingText = formatDate(firstUpcoming)
            if (StringChecks.isEmpty(upcomingText)) return ""
            return "Tulossa ${prefix.lowercase()}$upcomingText"
        }

        private fun formatDate(dateTime: DateTime?): String {
            return if (dateTime == null) "" else DateFormats.dateTime(dateTime)
        }

        private fun remainingText(time: DateTime?): String {
            if (time == null) return ""
            // Each count is truncated and can be negative for a past time. For example, 45 days
            // ahead gives months 1 and days 45, so the month phrase with 1 is chosen.
            val months = Months.monthsBetween(DateTime.now(), time).months
            val days = Days.daysBetween(DateTime.now(), time).days
            val hours = Hours.hoursBetween(DateTime.now(), time).hours
            val minutes = Minutes.minutesBetween(DateTime.now(), time).minutes
            // Thirteen or more whole months are needed for the first phrase, so 12.5 months still
            // falls to the month-count phrase.
            return if (months > 12) "yli vuosi jäljellä"
            else if (days > 30) "yli ${months} kk jäljellä"
            else if (days > 0) if (days == 1) "1 päivä jäljellä" else "${days} päivää jäljellä"
            else if (hours > 0) if (hours == 1) "1 tunti jäljellä" else "${hours} tuntia jäljellä"
            else if (minutes > 0) if (minutes == 1) "1 minuutti jäljellä" else "${minutes} minuuttia jäljellä"
            else ""
        }

        @JvmStatic
        fun parseItem(node: JsonNode): OnlineRights {
            val type = node.path("type").asText()
            val productId = node.path("product").asText()
            val product = Product(productId)
            val from = DateFormats.parseDateTime(node.path("from").asText())
            val to = DateFormats.parseDateTime(node.path("to").asText())
            return OnlineRights(type, product, from, to)
        }
    }
}
