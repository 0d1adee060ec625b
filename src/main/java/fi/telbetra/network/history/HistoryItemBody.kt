/*
 * Request body for track, finish and hide. The two variants differ only in seriesId's type, String
 * versus Int.
 */
package fi.telbetra.network.history

sealed class HistoryItemBody {
    class ContentHistoryItemBody(
        val consumerService: String,
        val position: Int? = null,
        val seriesId: String? = null,
    ) : HistoryItemBody()

    class VideoHistoryItemBody(
        val consumerService: String,
        val position: Int? = null,
        val seriesId: Int? = null,
    ) : HistoryItemBody()
}
