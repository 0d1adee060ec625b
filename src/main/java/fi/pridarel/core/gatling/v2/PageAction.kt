/*
 * Action variant whose only data is the id of a page.
 */
package fi.pridarel.core.gatling.v2

import androidx.annotation.Keep

@Keep
data class PageAction(
    val page_id: String
) : Action()
