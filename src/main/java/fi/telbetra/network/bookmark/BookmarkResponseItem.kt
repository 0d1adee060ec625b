/*
 * One parsed bookmark from a response; Gson fills consumerService from consumer_service.
 */
package fi.telbetra.network.bookmark

import com.google.gson.annotations.SerializedName as JsonName

class BookmarkResponseItem(
    @JsonName("consumer_service") val consumerService: String,
    val content: Content,
    val created: String,
    val id: String,
    val list: String,
    val updated: String
)
