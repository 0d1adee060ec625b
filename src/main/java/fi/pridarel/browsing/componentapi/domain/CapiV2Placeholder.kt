/*
 * Wraps one placeholder text, and @Keep shields it from code shrinking.
 */
package fi.pridarel.browsing.componentapi.domain

import androidx.annotation.Keep

@Keep
data class CapiV2Placeholder(val text: String)
