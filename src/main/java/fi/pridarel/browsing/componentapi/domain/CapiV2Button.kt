/*
 * Holds button settings: a nullable link and rules, an icon and style flags.
 */
package fi.pridarel.browsing.componentapi.domain

import androidx.annotation.Keep

@Keep
data class CapiV2Button(
    val link: CapiV2Link?,
    val dense: Boolean,
    val icon: String,
    val icon_suffix: Boolean,
    val primary: Boolean,
    val rules: Rules?
)
