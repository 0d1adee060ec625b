/*
 * Id and type of a bookmarked item, nested inside each response item.
 */
package fi.pridarel.browsing.bookmark

import androidx.annotation.Keep

@Keep
data class Content(val id: String, val type: String)
