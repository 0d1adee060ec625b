/*
 * Request bodies for history items, grouped as two variants under one sealed type.
 */
package fi.pridarel.core.history

import androidx.annotation.Keep

@Keep
sealed class HistoryItemBody {

    /**
     * Video variant: seriesId is numeric here, unlike the text id in the content variant.
     */
    @Keep
    data class VideoHistoryItemBody(
        val consumerService: String,
        val position: Int? = null,
        val seriesId: Int? = null,
    ) : HistoryItemBody()

    /**
     * All fields but consumerService default to null, so callers can send only the service.
     */
    @Keep
    data class ContentHistoryItemBody(
        val consumerService: String,
        val position: Int? = null,
        val seriesId: String? = null,
    ) : HistoryItemBody()
}
