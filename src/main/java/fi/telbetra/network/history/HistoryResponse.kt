/*
 * Result of every HistoryApiV2 call. success is false when not supplied.
 */
package fi.telbetra.network.history

class HistoryResponse(
    val success: Boolean = false,
    val message: String?,
    val items: List<HistoryItem>,
)
