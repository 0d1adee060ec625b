/*
 * Batch of analytics events, stamped with the client's upload time.
 */
package fi.pridarel.browsing.richie

import androidx.annotation.Keep

@Keep
data class RichieAnalyticsUpload(
    val clientUploadTimestamp: Long,
    val events: List<RichieAnalyticsEvent>
)
