/*
 * Holds one availability window of a book as a serializable record. Each check parses the start
 * and end strings again on every call, and a string that parses to null makes the check false.
 */
package fi.pridarel.browsing.richie

import androidx.annotation.Keep
import app.time.TimeUtils
import java.io.Serializable

@Keep
data class RichieAvailabilityPeriod(
        val product: String?,
        val type: String,
        val start_date: String,
        val end_date: String
) : Serializable {
    /**
     * Both dates must parse; if either gives null, the result is false before any time comparison
     * is made.
     */
    fun isActive(): Boolean {
        val start = TimeUtils.parseIsoDateTime(start_date)
        val end = TimeUtils.parseIsoDateTime(end_date)
        return start != null && end != null && start.hasStarted() && end.isInFuture()
    }

    fun isFree(): Boolean = type == "free"
    fun isPaid(): Boolean = type == "paid"
    fun isUpcoming(): Boolean {
        val start = TimeUtils.parseIsoDateTime(start_date)
        return start != null && start.isInFuture()
    }
}
