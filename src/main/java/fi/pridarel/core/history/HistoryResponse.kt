/*
 * History response: a success flag that defaults to false, an optional message and the items.
 */
package fi.pridarel.core.history

import androidx.annotation.Keep

@Keep
data class HistoryResponse(
    val success: Boolean = false,
    val message: String?,
    val items: List<HistoryItem>,
)
