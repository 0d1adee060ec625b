/*
 * Add-item request body: create nests the id and type under a content field, and Keep guards these
 * classes against code shrinking.
 */
package fi.pridarel.browsing.bookmark

import androidx.annotation.Keep

@Keep
data class BookmarkRequestBody (
    val content: RequestContent
) {
    companion object {
        fun create(id: String, type: String) = BookmarkRequestBody(RequestContent(id, type))
    }

    @Keep
    data class RequestContent(
        val id: String,
        val type: String
    )
}
