/*
 * Models one online viewing right parsed from JSON (a type, a product and a from/to window) and
 * derives display and access decisions from lists of such rights. The instance checks compare from
 * and to with the current time. The companion functions build on those checks: validRightsProduct
 * and premium filter rights with them, and onlineRights picks the latest valid end and the nearest
 * future start, then turns them into text through remainingTimeText or formatDateTime. Every check
 * reads the clock when it is called, so the same list can give different results later.
 */
package fi.pridarel.browsing.cos.other

import androidx.annotation.Keep

import com.fasterxml.jackson.databind.JsonNode

import e8.DateUtils

import java.io.Serializable
import java.util.Locale

import k7.Product

import org.joda.time.DateTime
import org.joda.time.Days
import org.joda.time.Hours
import org.joda.time.Minutes
import org.joda.time.Months

@Keep
data class OnlineRights(
    val type: String,
    val product: Product,
    val from: DateTime?,
    val to: DateTime?
) : Serializable {
    companion object {
        private const val TYPE_FREE = "free"
        private const val TYPE_PAID = "paid"

        @JvmStatic
        fun parseItem(node: JsonNode): OnlineRights {
            val type = node.path("type").asText()
            val product = Product(node.path("product").asText())
            val from = node.path("from").asText().let { DateUtils.parse(it) }
            val to = node.path("to").asText().let { DateUtils.parse(it) }
            return OnlineRights(type, product, from, to)
        }

        @JvmStatic
        fun highestPriorityProduct(products: List<Product>): Product {
            var product = Product("")
            for (item in products) {
                if (item.id != "2687403" || product.id.isBlank()) {
                    product = item
                }
            }
            return product
        }

        // Product of the valid rights; paid rights take precedence
        fun validRightsProduct(onlineRights: List<OnlineRights>): Product {
            // The last valid paid right wins; without one, the first valid non-paid right is used,
            // and no valid rights leaves a blank id.
            var product = Product("")
            for (item in onlineRights) {
                if (item.isValid()) {
                    if (item.type == TYPE_PAID) {
                        product = item.product
                        continue
                    }
                    if (product.id.isBlank()) {
                        product = item.product
                    }
                }
            }
            return product
        }

        @JvmStatic
        fun onlineRights(validityPrefix: String, rights: List<OnlineRights>): String {
            // Pick latest "to" where item is valid
            var latestValidWatchUntil: DateTime? = null
            // Pick closest upcoming "from"
            var nextValidWatchFrom: DateTime? = null
            for (item in rights) {
                // isValid already guarantees a non-null to, so the !! cannot throw here.
                if (item.isValid() && (latestValidWatchUntil == null || latestValidWatchUntil < item.to!!)) {
                    latestValidWatchUntil = item.to
                }
                // The upcoming start is taken from any right with a future from, whatever its type
                // or end.
                if (item.from != null && item.from.isAfterNow && (nextValidWatchFrom == null || nextValidWatchFrom > item.from)) {
                    nextValidWatchFrom = item.from
                }
            }

            val remainingTimeText = remainingTimeText(latestValidWatchUntil)
            // A valid right with under a minute left yields blank text, so control falls through
            // to the upcoming start.
            if (remainingTimeText.isNotBlank()) {
                return validityPrefix + remainingTimeText
            }

            val datePrefix = "Tulossa " + validityPrefix.lowercase(Locale.getDefault())
            val dateTimeText = formatDateTime(nextValidWatchFrom)
            if (dateTimeText.isNotBlank()) {
                return datePrefix + dateTimeText
            }

            return ""
        }

        @JvmStatic
        fun premium(rights: List<OnlineRights>): Boolean {
            val hasValidFreeRights = rights.any { it.isValid() && it.isFree() }
            if (hasValidFreeRights) {
                return false
            }

            val hasValidOrUpcomingPaidRights = rights.any {
                it.isPaid() && it.isValidOrUpcoming()
            }
            if (hasValidOrUpcomingPaidRights) {
                return true
            }

            return false
        }

        private fun formatDateTime(dateTime: DateTime?): String {
            if (dateTime == null) {
                return ""
            }

            return DateUtils.dateTime(dateTime)
        }

        private fun remainingTimeText(dateTime: DateTime?): String {
            if (dateTime == null) {
                return ""
            }
            // Each span uses its own DateTime.now() call and counts whole units only, for example
            // 2 days 5 hours gives months 0 and days 2, so "2 päivää jäljellä"; 3 hours 10 minutes
            // gives days 0 and hours 3. A past end gives no positive span and blank text.
            val remainingMonths = Months.monthsBetween(DateTime.now(), dateTime).months
            val remainingDays = Days.daysBetween(DateTime.now(), dateTime).days
            val remainingHours = Hours.hoursBetween(DateTime.now(), dateTime).hours
            val remainingMinutes = Minutes.minutesBetween(DateTime.now(), dateTime).minutes

            if (remainingMonths > 12) {
                return "yli vuosi jäljellä"
            } else if (remainingDays > 30) {
                return "yli $remainingMonths kk jäljellä"
            } else if (remainingDays > 0) {
                if (remainingDays == 1) {
                    return "1 päivä jäljellä"
                }
                return "$remainingDays päivää jäljellä"
            } else if (remainingHours > 0) {
                if (remainingHours == 1) {
                    return "1 tunti jäljellä"
                }
                return "$remainingHours tuntia jäljellä"
            } else if (remainingMinutes > 0) {
                if (remainingMinutes == 1) {
                    return "1 minuutti jäljellä"
                }
                return "$remainingMinutes minuuttia jäljellä"
            }

            return ""
        }
    }

    /**
     * Also true for product id "2687403" whatever the type.
     */
    fun isFree(): Boolean = TYPE_FREE == type || product.id == "2687403"

    fun isPaid(): Boolean = TYPE_PAID == type

    fun isUpcoming(): Boolean = from != null && from.isAfterNow

    /**
     * Needs both ends around now, while isUpcoming checks only from and isValidOrUpcoming checks
     * only to, so a right with a null from still counts there.
     */
    fun isValid(): Boolean = from != null && to != null && from.isBeforeNow && to.isAfterNow

    fun isValidOrUpcoming(): Boolean = to != null && to.isAfterNow

}
