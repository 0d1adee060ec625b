/*
 * Action built when the menu JSON has a function key but no page_id.
 */
package fi.pridarel.core.gatling.v2

import androidx.annotation.Keep

@Keep
data class FunctionAction(val function: String?): Action()
