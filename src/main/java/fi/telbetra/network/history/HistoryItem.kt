/*
 * One serializable history entry from HistoryResponse.items, with position, finished flag and
 * updated value.
 */
package fi.telbetra.network.history

import java.io.Serializable

class HistoryItem(
    val consumerService: ConsumerService,
    val position: Int,
    val seriesId: String?,
    val accountId: String,
    val finished: Boolean,
    val id: String,
    val type: String,
    val updated: Int,
) : Serializable
