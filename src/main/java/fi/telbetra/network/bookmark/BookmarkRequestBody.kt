package fi.telbetra.network.bookmark

/**
 * The internal companion factory builds this body. When no metadata is given, it sends an empty
 * map.
 */
class BookmarkRequestBody(
    val content: RequestContent,
    val metadata: Map<String, String>
) {


    class RequestContent(id: String, type: String) {
        val id: String = id
        val type: String = type
    }

    internal companion object {

        /**
         * To create body for bookmark request
         *
         * @param metadata Key-value pairs for bookmark class
         * @return BookmarkRequestBody
         */
        fun createBookmarkRequestBody(
            id: String,
            type: String,
            metadata: Map<String, String> = mapOf()
        ): BookmarkRequestBody {
            val requestContent = RequestContent(id, type)
            return BookmarkRequestBody(requestContent, metadata)
        }
    }
}
