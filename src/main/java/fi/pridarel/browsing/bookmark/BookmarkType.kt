/*
 * Maps bookmark kinds to their wire values and to the server list each is stored in. The list name
 * differs between Supla and other environments.
 */
package fi.pridarel.browsing.bookmark

import logging.Log2

enum class BookmarkType(val value: String) {
    SERIES("series"),
    EPISODE("episode"),
    BOOK("book"),
    SERIES_RSS( "podcast"),
    NONE("none");

    companion object  {
        fun fromValue(value: String): BookmarkType {
            // Unknown strings fall back to NONE; for example, "movie" gives NONE.
            return values().firstOrNull { it.value == value } ?: NONE
        }
    }

    fun listNameFor(isSupla: Boolean): String =
        when(this) {
            // Series and podcasts share a list. Outside Supla they land in "my_list", just like
            // episodes.
            SERIES,
            SERIES_RSS -> if (isSupla) {
                "favorites"
            } else {
                "my_list"
            }

            EPISODE -> if (isSupla) {
                "saved_episodes"
            } else {
                "my_list"
            }

            BOOK -> {
                "book_list"
            }

            else -> {
                // NONE reaches this branch; it logs the error and returns an empty name instead of
                // throwing.
                Log2.error("Invalid bookmark list name.");
                ""
            }
        }
}
