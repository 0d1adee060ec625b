/*
 * Top-level menu response holding the item tree; snake_case property names match JSON keys
 * directly.
 */
package fi.pridarel.core.gatling.v2

import androidx.annotation.Keep

@Keep
data class MenuItems(val content_last_modified: String,
                     val debug: List<String>,
                     val items: List<Item>,
                     val modified: String,
                     val request_parameters: RequestParameters)
