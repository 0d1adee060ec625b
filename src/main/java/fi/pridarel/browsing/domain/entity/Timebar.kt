package fi.pridarel.browsing.domain.entity

import androidx.annotation.Keep
import kotlinx.serialization.Serializable
import org.joda.time.DateTime
import java.util.concurrent.TimeUnit

@Keep
@Serializable
data class Timebar(
    val end: Long,
    val start: Long,
    val position: Int,
    val type: String? = null,
    val parentId: String? = null,
    val contentId: String? = null
) {

    /**
     * Fraction of the bar, e.g. 25% gives 0.25. Zero progress also returns null.
     */
    fun progressFloatOrNull(): Float? {
        return progressPctOrNull()?.let { pct ->
            pct.toFloat() / 100
        }?.takeIf { it != 0f }
    }

    fun progressPctOrNull(): Int? {
        return when (type) {
            "live" -> {
                // Live items use the current time (in seconds) as the position
                val now = TimeUnit.MILLISECONDS.toSeconds(DateTime.now().millis).toInt()
                // Live progress only applies from start + 1 up to, but not including, end.
                if (start + 1 <= now && now < end) {
                    calculatePosition(now)
                } else {
                    null
                }
            }
            else -> {
                calculatePosition(position)
            }
        }
    }

    // Percentage of p between start and end, clamped to 0..100; null if it can't be computed
    private fun calculatePosition(p: Int): Int? {
        // Uses Long arithmetic with truncating division, e.g. start 100, end 300, p 150 gives 5000
        // / 200 = 25. When end equals start, the divide-by-zero is caught and yields null.
        val numerator = (p - start) * 100
        val denominator = (end - start)
        return runCatching {
            (numerator / denominator).coerceIn(0L, 100L).toInt()
        }.getOrNull()
    }
}
