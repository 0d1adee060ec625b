/*
 * Analytics request body: a schema label with a default value, plus one upload batch.
 */
package fi.pridarel.browsing.richie

import androidx.annotation.Keep

@Keep
data class RichieAnalyticsPayload(
    val racSchema: String = "supla:richie-batch:2020",
    val analyticsUpload: RichieAnalyticsUpload
)
