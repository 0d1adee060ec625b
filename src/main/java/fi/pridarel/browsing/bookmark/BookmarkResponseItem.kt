/*
 * One bookmark item as the service returns it; the Gson serialized-name annotation maps the
 * consumer_service JSON key to consumerService.
 */
package fi.pridarel.browsing.bookmark

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName as c_2

@Keep
data class BookmarkResponseItem (
    @field:c_2("consumer_service") val consumerService: String,
    val content: Content,
    val created: String,
    val id: String,
    val list: String,
    val updated: String
)
