/*
 * Carries a single required action string, with no default value.
 */
package fi.pridarel.browsing.componentapi.domain

import androidx.annotation.Keep

@Keep
data class Closable(val action: String)
