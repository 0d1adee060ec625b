/*
 * Gson-mapped payload holding only the type string of a resubmit card action.
 */
package fi.pridarel.core.dealer2.data

import androidx.annotation.Keep

@Keep
data class ResubmitCardAction(
    val type: String,
)
